package app.ui.player;

import com.welbeto.songnote.components.player.Player.PlayerControls;

/**
 * Runnable that pauses the player that owns the given controls and tells its listener that the
 * playback stopped.
 */
public class PlayerStopTask implements Runnable {

    public final PlayerControls player;

    public PlayerStopTask(PlayerControls player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.outer.pause();
        if (player.outer.stateListener != null) {
            player.outer.stateListener.onStop();
        }
    }
}
