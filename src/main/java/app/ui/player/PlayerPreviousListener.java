/*
 * Seeks to position 0 and then, when a state listener is set, sends it onPrevious.
 */
package app.ui.player;

import android.view.View;

import com.welbeto.songnote.components.player.Player;

public final class PlayerPreviousListener implements android.view.View.OnClickListener {

    public final Player player;

    public PlayerPreviousListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        this.player.seekTo(0, true);
        if (this.player.stateListener != null) {
            this.player.stateListener.onPrevious();
        }
    }
}
