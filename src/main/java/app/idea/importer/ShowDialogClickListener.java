/*
 * Opens the jalrino sharer's dialog from a click. launchDirectly is set to true before show so
 * that a false left by the share-options path does not carry over. Any throwable, such as one from
 * a missing sharer or dialog, is caught and shown as a generic error snackbar without printing a
 * stack trace.
 */
package app.idea.importer;

import android.view.View;
import com.google.android.material.snackbar.Snackbar;

import app.ideas.state.JalrinoSharer;
import app.jalrino.editor.notes.JalrinoNotesEditor;

import com.welbeto.songnote.R;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

/**
 * Opens the jalrino share dialog in direct-launch mode.
 */
public final class ShowDialogClickListener implements View.OnClickListener {
    public final IdeaViewActivity activity;

    public ShowDialogClickListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            final JalrinoSharer sharer = activity.jalrinoController;
            sharer.launchDirectly = true;
            sharer.shareClient.dialog.show();
        } catch (final Throwable error) {
            JalrinoNotesEditor.ErrorMessage(activity,
                    R.string.generic_error,
                    activity.coordinatorLayout,
                    Snackbar.LENGTH_SHORT);
        }
    }
}
