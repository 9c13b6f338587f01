/*
 * Opens the new-idea screen from a label's idea list and passes the list's label name along as the
 * ADD_LABEL_BY_NAME_EXTRA extra.
 */
package app.ideas.label;

import android.content.Intent;
import android.view.View;

public final class AddLabelClickListener implements View.OnClickListener {
        public final LabelIdeaListFragment fragment;

        public AddLabelClickListener(LabelIdeaListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {

            Intent intent = fragment.createNewIdeaIntent();
            intent.putExtra("ADD_LABEL_BY_NAME_EXTRA", fragment.labelName);
            // Uses request code 3, the same code the plain add button uses.
            fragment.startActivityForResult(intent, 3);
        }
    }
