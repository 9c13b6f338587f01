/*
 * On a view click, asks the activity for its FAB animator with arguments 500 and true and starts
 * the returned animator straight away.
 */
package app.idea.importer;

import android.view.View;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class AnimateClickListener implements View.OnClickListener {
    public final IdeaViewActivity activity;

    public AnimateClickListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.createFabAnimator(500, true).start();
    }
}
