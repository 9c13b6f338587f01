/*
 * Dialog button handler that deletes the label currently selected in the main activity, using the
 * label data model.
 */
package app.ideas.label;

import android.content.DialogInterface;

import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.ui.home.MainActivity;

import java.util.Objects;

public final class DeleteLabelClickListener implements DialogInterface.OnClickListener {
        public final MainActivity activity;

    public DeleteLabelClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            LabelDataHolder labelDataHolder = activity.viewModel;
            // Throws if the activity has no view model yet.
            Objects.requireNonNull(labelDataHolder);
            Label label = labelDataHolder.labelDataModel.findLabel(activity.selectedLabelId);
            // If the selected id matches no label, the click is ignored and nothing is removed.
            if (label != null) {
                labelDataHolder.labelDataModel.removeLabel(label);
            }
        }
    }
