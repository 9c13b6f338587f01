package app.talmevel.state;

import android.content.DialogInterface;
import android.util.Log;

import app.audio.engine.AudioPlayer;
import app.ui.player.PlayerListener;
import app.ixdevan.audio.AudioEditFragment;
import app.bravevel.support.SaveStateTracker;

import com.welbeto.songnote.R;
import com.welbeto.songnote.components.bravevel.BraveVel;
import com.welbeto.songnote.components.bravevel.AudioViewContent;
import com.welbeto.songnote.components.player.Player;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Confirms discarding the recorded audio: stops recording and playback, clears the waveform and
 * recorder, and marks the idea unsaved.
 */
public final class DiscardAudioListener implements DialogInterface.OnClickListener {

    public final TalmeVelActivity activity;

    public DiscardAudioListener(final TalmeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final TalmeVelActivity activity = this.activity;
        final AudioEditFragment fragment = activity.audioFragment;
        // A running recording is stopped first, with the discard-choice prompt suppressed, so no
        // take is pending.
        if (fragment.braveVel.isRecording()) {
            fragment.stopRecording(true, false);
        }
        final BraveVel braveVel = fragment.braveVel;
        final Player player = braveVel.player;
        player.playing = false;
        player.playButton.setImageResource(R.drawable.ic_play);
        final AudioPlayer audioPlayer = player.audioPlayer;
        audioPlayer.stop();
        // The playback stream is closed and cleared so a later source does not reuse a stale
        // handle.
        final FileInputStream inputStream = audioPlayer.inputStream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioPlayer.inputStream = null;
        }
        Log.d(AudioPlayer.TAG, "Stoped playback");
        final PlayerListener listener = player.listener;
        // Listeners are told about the stop by hand because the player is halted directly here.
        if (listener != null) {
            listener.onStop();
        }
        // An empty path leaves the player with no audio source.
        player.setAudioSource("");
        final AudioViewContent content = braveVel.audioView.content;
        content.samples.clear();
        content.requestLayout();
        braveVel.recorder.reset();
        // Clearing the per-take sizes keeps undo in step with the emptied recorder.
        braveVel.contentSizes.clear();
        final SaveStateTracker fragmentCallback = fragment.discardCallback;
        if (fragmentCallback != null) {
            fragmentCallback.setDirty(true);
        }
        dialog.dismiss();
        Snackbar
                .j(
                        activity.activeFragment.getCoordinatorLayout(),
                        activity.getResources().getString(R.string.audio_discarded_message),
                        -1)
                .k();
    }

}
