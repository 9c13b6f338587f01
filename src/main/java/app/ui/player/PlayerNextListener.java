/*
 * Seeks one position past getMaxTrackPosition() and then, when a state listener is set, sends it
 * onNext.
 */
package app.ui.player;

import android.view.View;

import com.welbeto.songnote.components.player.Player;

public final class PlayerNextListener implements android.view.View.OnClickListener {

    public final Player player;

    public PlayerNextListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        this.player.seekTo(this.player.getMaxTrackPosition() + 1, true);
        if (this.player.stateListener != null) {
            this.player.stateListener.onNext();
        }
    }
}
