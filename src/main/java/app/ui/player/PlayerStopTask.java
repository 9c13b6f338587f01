package app.ui.player;

import com.welbeto.songnote.components.player.Player.PlayerControls;

/**
 * Runnable that pauses the player that owns the given controls.
 */
public class PlayerStopTask implements Runnable {

    public final PlayerControls player;

    public PlayerStopTask(PlayerControls player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.outer.pause();
    }
}
