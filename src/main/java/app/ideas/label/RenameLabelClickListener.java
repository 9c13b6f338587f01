/*
 * Rename button handler that renames the selected label to the text in the dialog field. It does
 * nothing when the field is null.
 */
package app.ideas.label;

import android.view.View;
import android.widget.EditText;

import app.ideas.data.LabelError;
import app.ideas.data.LabelOperation;
import app.ideas.data.LabelResult;

import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.ui.home.MainActivity;

import java.util.Objects;

public final class RenameLabelClickListener implements View.OnClickListener {
        public final MainActivity activity;

    public RenameLabelClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            EditText inputText = activity.inputText;
            if (inputText != null) {
                LabelDataHolder labelDataHolder = activity.viewModel;
                String id = activity.selectedLabelId;
                String newName = inputText.getText().toString();
                Objects.requireNonNull(labelDataHolder);
                Label label = labelDataHolder.labelDataModel.findLabel(id);
                // A missing label throws nothing: an UPDATE result with NOT_FOUND is pushed into
                // the result stream. While the dialog is showing, the result observer then shows
                // that error on the input like any failed rename.
                if (label != null) {
                    labelDataHolder.labelDataModel.renameLabel(label, newName);
                } else {
                    labelDataHolder.labelDataModel.observeResults().onNext(new LabelResult<>("", LabelOperation.UPDATE, LabelError.NOT_FOUND));
                }
            }
        }
    }
