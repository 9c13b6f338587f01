package app.ui.player;

import com.welbeto.songnote.components.player.Player.PlayerControls;

/**
 * Runnable that pauses the player that owns the given controls and tells its listener that the
 * playback stopped.
 */
public class PlayerStopTask implements Runnable {

    public final PlayerControls controls;

    public PlayerStopTask(PlayerControls controls) {
        this.controls = controls;
    }

    @Override
    public void run() {
        controls.player.pause();
        if (controls.player.stateListener != null) {
            controls.player.stateListener.onStop();
        }
    }
}
