/*
 * Handles the discard button with (true, true), so stopping a take longer than 30 seconds opens
 * the discard prompt.
 */
package app.ixdevan.audio;

import android.view.View;

public final class StopClickListener implements View.OnClickListener {

    public final AudioEditFragment fragment;

    public StopClickListener(final AudioEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.stopRecording(true, true);
    }

}
