/*
 * Add-button handler for the favorites list: it opens the new-idea screen with SET_FAVORITE_EXTRA
 * set to true, using the same request code 3 as the other add buttons.
 */
package app.ideas.label;

import android.content.Intent;
import android.view.View;

public final class IdeaFavoriteClickListener implements View.OnClickListener {
        public final NewFavoriteIdeasFragment fragment;

    public IdeaFavoriteClickListener(NewFavoriteIdeasFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {

            Intent intent = fragment.createNewIdeaIntent();
            intent.putExtra("SET_FAVORITE_EXTRA", true);
            fragment.startActivityForResult(intent, 3);
        }
    }
