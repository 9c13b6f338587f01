/*
 * Handles a button of the share-options dialog by reading its three check boxes and opening the
 * matching share path. The WAV and idea-file choices are first copied into the activity's shareWav
 * and shareIdeaFile fields. After that, the jalrino sharer's dialog opens with launchDirectly
 * false, a single chooser starts for one file type, or both intents go to shareMultipleIntents.
 * Any throwable from these steps is printed and reported as a generic error, and the dialog is
 * dismissed afterwards in every case.
 */
package app.idea.importer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import com.google.android.material.snackbar.Snackbar;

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
    public final CheckBox wavCheckBox;
    public final CheckBox jalrinoCheckBox;
    public final CheckBox ideaFileCheckBox;

    public ShareChoiceListener(IdeaViewActivity activity, CheckBox wavCheckBox, CheckBox jalrinoCheckBox, CheckBox ideaFileCheckBox) {
        this.activity = activity;
        this.wavCheckBox = wavCheckBox;
        this.jalrinoCheckBox = jalrinoCheckBox;
        this.ideaFileCheckBox = ideaFileCheckBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final boolean shareWav = wavCheckBox.isChecked();
        final boolean shareJalrino = jalrinoCheckBox.isChecked();
        final boolean shareIdeaFile = ideaFileCheckBox.isChecked();
        try {
            activity.shareWav = shareWav;
            activity.shareIdeaFile = shareIdeaFile;
            // The second box wins: the jalrino dialog opens and the other choices only stay
            // recorded in the flags.
            if (shareJalrino) {
                final JalrinoSharer sharer = activity.jalrinoController;
                // Set before show because ShowDialogClickListener sets the same flag to true, and
                // that value would otherwise carry over.
                sharer.launchDirectly = false;
                sharer.shareClient.dialog.show();
            } else if (shareWav && !shareIdeaFile) {
                activity.startActivity(Intent.createChooser(activity.createWavShareIntent(), activity.getResources().getString(R.string.share)));
            } else if (shareIdeaFile && !shareWav) {
                activity.startActivity(Intent.createChooser(activity.createShareIntent(), activity.getResources().getString(R.string.share)));
            } else if (shareWav && shareIdeaFile) {

                // Both flags are true on this branch, so the list always holds the WAV intent
                // followed by the idea-file intent.
                final ArrayList<Intent> list = new ArrayList<>();
                if (activity.shareWav) {
                    list.add(activity.createWavShareIntent());
                }
                if (activity.shareIdeaFile) {
                    list.add(activity.createShareIntent());
                }
                activity.shareMultipleIntents(list);
            }
        } catch (final Throwable error) {
            error.printStackTrace();
            JalrinoNotesEditor.ErrorMessage(activity, R.string.generic_error,
                    activity.coordinatorLayout,
                    Snackbar.LENGTH_SHORT);
        }
        // Placed outside the try so the dialog closes even after an error.
        dialog.dismiss();
    }
}
