/*
 * Deferred task that shows a short snackbar naming a deleted idea; the ideas fragment posts it
 * after a delay.
 */
package app.ideas.label;

import android.content.res.Resources;

import com.welbeto.songnote.R;
import com.google.android.material.snackbar.Snackbar;

public final class DeletedIdeaSnackbar implements Runnable {
        public final IdeasFragment fragment;
        public final String ideaTitle;

        public DeletedIdeaSnackbar(IdeasFragment fragment, String ideaTitle) {
            this.fragment = fragment;
            this.ideaTitle = ideaTitle;
        }

        @Override
        public final void run() {
            IdeasFragment ideasFragment = fragment;
            String string = ideaTitle;
            Resources r = ideasFragment.getResources();
            // The title fills the placeholder of the deleted_idea string. The snackbar is anchored
            // to the fragment's coordinator layout, which must be set by the time this runs.
            String message = r.getString(R.string.deleted_idea, string);
            Snackbar.make(ideasFragment.coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
        }
    }
