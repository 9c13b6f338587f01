/*
 * Scrolls its ScrollView fully down with FOCUS_DOWN when run; the toggle listener posts it so the
 * scroll runs after the current click handling.
 */
package app.idea.importer;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToBottomRunnable implements Runnable {
    public final ScrollView scrollView;

    public ScrollToBottomRunnable(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
