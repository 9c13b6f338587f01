/*
 * When run, starts the FAB animator the activity returns for arguments 0 and false, unlike the
 * click listener's 500 and true.
 */
package app.idea.importer;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class AnimateViewRunnable implements Runnable {
    public final IdeaViewActivity activity;

    public AnimateViewRunnable(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.createFabAnimator(0, false).start();
    }
}
