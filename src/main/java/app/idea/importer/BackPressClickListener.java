/*
 * Routes a view click to the activity's onBackPressed, so the bound view behaves like the back
 * button and follows whatever that method does.
 */
package app.idea.importer;

import android.view.View;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class BackPressClickListener implements View.OnClickListener {
    public final IdeaViewActivity activity;

    public BackPressClickListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
