/*
 * Runnable that only sends onResume to the player's state listener, if one is set; it does not
 * change playback itself.
 */
package app.ui.player;

import com.welbeto.songnote.components.player.Player.PlayerControls;

public class PlayerResumeTask implements Runnable {

    public final PlayerControls controls;

    public PlayerResumeTask(PlayerControls controls) {
        this.controls = controls;
    }

    @Override
    public void run() {
        PlayerListener listener = controls.player.stateListener;
        if (listener != null) {
            listener.onResume();
        }
    }
}
