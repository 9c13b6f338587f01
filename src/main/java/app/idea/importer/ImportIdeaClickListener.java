/*
 * Saves the idea shown by the activity through the view model's shareable repository when the
 * import button is clicked. The save call returns a boolean: false shows an import error snackbar,
 * and true shows nothing from this listener. The true argument and the activity are passed
 * straight through to saveImportedIdea.
 */
package app.idea.importer;

import android.util.Log;
import android.view.View;
import com.google.android.material.snackbar.Snackbar;

import app.jalrino.editor.notes.JalrinoNotesEditor;

import com.welbeto.songnote.R;
import com.welbeto.songnote.model.Idea;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class ImportIdeaClickListener implements View.OnClickListener {
    public final IdeaViewActivity activity;

    public ImportIdeaClickListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("Import idea", "Import idea");
        IdeaImporter importer = activity.viewModel;
        final Idea idea = activity.idea;
        if (!importer.shareableRepository.saveImportedIdea(idea, true, activity)) {
            JalrinoNotesEditor.ErrorMessage(activity, R.string.dialog_import_idea_generic_error_message,
                    activity.coordinatorLayout,
                    Snackbar.LENGTH_SHORT);
        }
    }
}
