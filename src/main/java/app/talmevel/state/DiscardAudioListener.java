/*
 * Dialog button that wipes the audio fragment's recording, stopping any take in progress without
 * the discard prompt.
 */
package app.talmevel.state;

import android.content.DialogInterface;

import app.ixdevan.audio.AudioEditFragment;
import app.bravevel.support.SaveStateTracker;

import com.welbeto.songnote.R;
import com.welbeto.songnote.components.bravevel.BraveVel;
import com.welbeto.songnote.components.bravevel.AudioViewContent;
import com.welbeto.songnote.components.player.Player;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;
import com.google.android.material.snackbar.Snackbar;

public final class DiscardAudioListener implements DialogInterface.OnClickListener {

    public final TalmeVelActivity activity;

    public DiscardAudioListener(final TalmeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final AudioEditFragment fragment = activity.audioFragment;
        if (fragment.braveVel.isRecording()) {
            fragment.stopRecording(true, false);
        }
        final BraveVel braveVel = fragment.braveVel;
        final Player player = braveVel.player;
        // The player is stopped and given an empty source so the dropped audio can no longer play.
        player.stop();
        player.setAudioSource("");
        final AudioViewContent content = braveVel.audioView.content;
        // Samples are cleared and a layout is requested so the waveform redraws empty.
        content.samples.clear();
        content.requestLayout();
        // The recorder and contentSizes are reset together, leaving no takes for UndoListener to
        // remove.
        braveVel.recorder.reset();
        braveVel.contentSizes.clear();
        // The idea is marked dirty so the wipe counts as an unsaved change.
        final SaveStateTracker fragmentCallback = fragment.discardCallback;
        if (fragmentCallback != null) {
            fragmentCallback.setDirty(true);
        }
        dialog.dismiss();
        // The snackbar goes on whichever tab fragment is active, which need not be the audio one.
        Snackbar
                .make(
                        activity.activeFragment.getCoordinatorLayout(),
                        activity.getResources().getString(R.string.audio_discarded_message),
                        Snackbar.LENGTH_SHORT)
                .show();
    }

}
