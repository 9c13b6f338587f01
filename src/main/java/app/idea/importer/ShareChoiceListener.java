package app.idea.importer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import app.ideas.state.JalrinoSharer;
import app.jalrino.editor.notes.JalrinoNotesEditor;

import com.welbeto.songnote.R;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

import java.util.ArrayList;

/**
 * Handles the share-options dialog: the three boxes select WAV, the jalrino dialog, or the share
 * intent.
 */
public final class ShareChoiceListener implements DialogInterface.OnClickListener {
    public final IdeaViewActivity activity;
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final CheckBox thirdCheckBox;

    public ShareChoiceListener(IdeaViewActivity activity, CheckBox firstCheckBox, CheckBox secondCheckBox, CheckBox thirdCheckBox) {
        this.activity = activity;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IdeaViewActivity activity = this.activity;
        final CheckBox firstCheckBox = this.firstCheckBox;
        final CheckBox secondCheckBox = this.secondCheckBox;
        final CheckBox thirdCheckBox = this.thirdCheckBox;
        // Read the boxes before the try so the flags below reflect exactly what was checked.
        final boolean value = firstCheckBox.isChecked();
        final boolean value2 = secondCheckBox.isChecked();
        final boolean value3 = thirdCheckBox.isChecked();
        try {
            activity.pendingFlag = value;
            activity.unusedFlag = value3;
            // The second box wins: the jalrino dialog opens and the other choices only stay
            // recorded in the flags.
            if (value2) {
                final JalrinoSharer sharer = activity.jalrinoController;
                sharer.launchDirectly = false;
                sharer.shareClient.dialog.show();
            } else if (value && !value3) {
                activity.startActivity(Intent.createChooser(activity.createWavShareIntent(), activity.getResources().getString(R.string.share)));
            } else if (value3 && !value) {
                activity.startActivity(Intent.createChooser(activity.createShareIntent(), activity.getResources().getString(R.string.share)));
            } else if (value && value3) {

                final ArrayList<Intent> list = new ArrayList<>();
                if (activity.pendingFlag) {
                    list.add(activity.createWavShareIntent());
                }
                if (activity.unusedFlag) {
                    list.add(activity.createShareIntent());
                }
                activity.shareMultipleIntents(list);
            }
        } catch (final Throwable error) {
            error.printStackTrace();
            JalrinoNotesEditor.ErrorMessage(activity, R.string.generic_error,
                    activity.coordinatorLayout,
                    -1);
        }
        // Dismissed outside the try so the dialog closes even after an error.
        dialog.dismiss();
    }
}
