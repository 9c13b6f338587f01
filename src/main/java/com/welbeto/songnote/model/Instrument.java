/*
 * Maps each instrument constant to a stored integer, a drawable icon and a display name. The
 * integer given to each constant happens to equal its declaration position, from GUITAR 0 to BANJO
 * 7. The two static lookups switch on the constant independently and share no state.
 */
package com.welbeto.songnote.model;

import android.content.res.Resources;

import com.welbeto.songnote.R;

public enum Instrument {
    GUITAR(0),
    VOICE(1),
    PIANO(2),
    OTHER(3),
    ACOUSTIC_GUITAR(4),
    BASS(5),
    UKULELE(6),
    BANJO(7);

    private int value;

    private Instrument(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every constant has its own icon except OTHER, which shares the music-note drawable with the
     * default branch. A null argument throws NullPointerException from the switch.
     */
    public static int getImageResource(Instrument instrument) {
        switch (instrument) {
            case GUITAR:
                return R.drawable.ic_guitar_electric;
            case VOICE:
                return R.drawable.ic_microphone_variant;
            case PIANO:
                return R.drawable.ic_piano;
            case ACOUSTIC_GUITAR:
                return R.drawable.ic_guitar_acoustic;
            case BASS:
                return R.drawable.ic_bass;
            case UKULELE:
                return R.drawable.ic_ukulele;
            case BANJO:
                return R.drawable.ic_banjo;
            case OTHER:
            default:
                return R.drawable.ic_music_note;
        }
    }

    /**
     * Only GUITAR, VOICE and PIANO have their own strings. Every other constant, for example
     * BANJO, falls through to the "other" name.
     */
    public static String getName(Instrument instrument) {
        switch (instrument) {
            case GUITAR:
                return Resources.getSystem().getString(R.string.guitar);
            case VOICE:
                return Resources.getSystem().getString(R.string.voice);
            case PIANO:
                return Resources.getSystem().getString(R.string.piano);
            default:
                return Resources.getSystem().getString(R.string.other);
        }
    }
}
