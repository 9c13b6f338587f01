/*
 * Opens the new-idea screen when the ideas list's add button is clicked, using the fragment's
 * shared intent and request code 3.
 */
package app.ideas.label;

import android.view.View;

public final class AddIdeaClickListener implements View.OnClickListener {
        public final IdeasFragment fragment;

    public AddIdeaClickListener(IdeasFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            fragment.startActivityForResult(fragment.createNewIdeaIntent(), 3);
        }
    }
