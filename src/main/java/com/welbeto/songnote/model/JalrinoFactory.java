/*
 * Builds a starting jalrino with empty text headers, the standard tuning string read from the
 * given context, and default tempo, capo and string count.
 */
package com.welbeto.songnote.model;

import android.content.Context;

import com.welbeto.songnote.R;

public class JalrinoFactory {

    private JalrinoFactory() {}

    /**
     * Gives a basic and empty jalrino
     *
     * @return a beginner jalrino with empty headers
     */
    public static Jalrino getJalrino(Context ctx) {
        Jalrino jalrino = new Jalrino();
        jalrino.title = "";
        jalrino.subtitle = "";
        jalrino.artist = "";
        jalrino.comment = "";
        jalrino.tuning = ctx.getString(R.string.jalrino_standard_tuning);
        // The bpm field starts at 0, below the allowed minimum, so without this call the new
        // jalrino would report a tempo of 0.
        jalrino.setBpm(Jalrino.DEFAULT_BPM);
        jalrino.setCapo(Jalrino.DEFAULT_CAPO_FRET);
        jalrino.setNumberOfStrings(Jalrino.DEFAULT_NUMBER_OF_STRINGS);

        return jalrino;
    }
}
