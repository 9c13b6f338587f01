/*
 * Toggles a text view between GONE and VISIBLE on click. When the text becomes visible, a
 * scroll-to-bottom runnable is posted to the scroll view, so the scroll runs after the visibility
 * change and brings the revealed text into view. Hiding the text needs no scroll.
 */
package app.idea.importer;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ToggleTextClickListener implements View.OnClickListener {
    public final TextView textView;
    public final ScrollView scrollView;

    public ToggleTextClickListener(TextView textView, ScrollView scrollView) {
        this.textView = textView;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View view) {
        if (textView.getVisibility() == View.GONE) {
            textView.setVisibility(View.VISIBLE);
            scrollView.post(new ScrollToBottomRunnable(scrollView));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
