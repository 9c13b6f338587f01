package app.ui.player;

import com.welbeto.songnote.components.player.Player.PlayerControls;

/**
 * Runnable that only notifies the state listener that playback resumed; it does not resume
 * playback itself.
 */
public class PlayerResumeTask implements Runnable {

    public final PlayerControls player;

    public PlayerResumeTask(PlayerControls player) {
        this.player = player;
    }

    @Override
    public void run() {
        PlayerListener listener = player.outer.stateListener;
        if (listener != null) {
            listener.onResume();
        }
    }
}
