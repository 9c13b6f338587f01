/*
 * Toggles the metronome: a playing one is stopped through its stop method. Otherwise it is marked
 * as playing, shows the pause icon and starts a new TickThread on its ticker.
 */
package app.ui.metronome;

import android.util.Log;
import android.view.View;

import com.welbeto.songnote.R;
import com.welbeto.songnote.components.metronome.Metronome;

public final class MetronomeToggleListener implements android.view.View.OnClickListener {

    public final Metronome metronome;

    public MetronomeToggleListener(Metronome metronome) {
        this.metronome = metronome;
    }

    @Override
    public final void onClick(View view) {
        if (this.metronome.playing) {
            this.metronome.stop();
        } else {
            this.metronome.playing = true;
            this.metronome.playButton.setImageResource(R.drawable.ic_pause);
            MetronomeTicker ticker = this.metronome.ticker;
            // A thread starts only when none is stored; otherwise only an error is logged,
            // although playing and the icon are already set.
            if (ticker.tickThread == null) {
                (ticker.tickThread = ticker.new TickThread()).start();
            } else {
                Log.e("Metronome", "Tried to start a thread that has already started!");
            }
        }
    }
}
