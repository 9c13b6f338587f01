/*
 * Rewinds playback when run: seeks the activity's player to position 0 with false, then sets the
 * audio view's scroll position to 0 so the view matches the player.
 */
package app.idea.importer;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class ScrollToTopRunnable implements Runnable {
    public final IdeaViewActivity activity;

    public ScrollToTopRunnable(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.player.seekTo(0, false);
        activity.audioView.setScrollPosition(0.0F);
    }
}
