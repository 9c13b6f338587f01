/*
 * Toggles the player between play and pause. Any Throwable from that is recorded with Crashlytics,
 * reported to the state listener as onStop and followed by a pause. If that pause fails as well,
 * its failure is logged and recorded too, and nothing is rethrown.
 */
package app.ui.player;

import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbeto.songnote.components.player.Player;

public final class PlayerPlayPauseListener implements android.view.View.OnClickListener {

    public final Player player;

    public PlayerPlayPauseListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (this.player.playing) {
                this.player.pause();
            } else {
                this.player.play();
            }
        } catch (Throwable error) {
            // Report the failure to the crash reporter
            FirebaseCrashlytics.getInstance().recordException(error);
            PlayerListener listener = this.player.stateListener;
            if (listener != null) {
                // The listener hears onStop before the fallback pause is tried.
                listener.onStop();
            }
            try {
                this.player.pause();
            } catch (Throwable pauseError) {
                // If the fallback pause fails too, a message is logged alongside the second error.
                FirebaseCrashlytics.getInstance().log("Failed to pause the player after it failed to change play/pause");
                FirebaseCrashlytics.getInstance().recordException(pauseError);
            }
        }
    }
}
