/*
 * Lowers the metronome's BPM seek bar by one step per click; setProgress clamps to the bar's
 * range, so a click at its minimum changes nothing.
 */
package app.ui.metronome;

import android.view.View;

import com.welbeto.songnote.components.metronome.Metronome;

public final class MetronomeDecrementListener implements android.view.View.OnClickListener {

    public final Metronome metronome;

    public MetronomeDecrementListener(Metronome metronome) {
        this.metronome = metronome;
    }

    @Override
    public final void onClick(View view) {
        this.metronome.bpmSeekBar.setProgress(this.metronome.bpmSeekBar.getProgress() - 1);
    }
}
