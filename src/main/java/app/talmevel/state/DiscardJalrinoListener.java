package app.talmevel.state;

import android.content.DialogInterface;

import app.jalrino.editor.JalrinoEditorFragment;
import app.bravevel.support.SaveStateTracker;

import com.welbeto.songnote.R;
import com.welbeto.songnote.components.jalrino.JalrinoNotesView;
import com.welbeto.songnote.components.jalrino.controllers.BottomBar;
import com.welbeto.songnote.model.Jalrino;
import com.welbeto.songnote.model.JalrinoFactory;
import com.welbeto.songnote.model.JalrinoNotation;
import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;
import com.google.android.material.snackbar.Snackbar;

/**
 * Confirms discarding the jalrino: replaces it with a fresh one and marks the idea unsaved.
 */
public final class DiscardJalrinoListener implements DialogInterface.OnClickListener {

    public final TalmeVelActivity activity;

    public DiscardJalrinoListener(final TalmeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        final JalrinoEditorFragment fragment = activity.jalrinoFragment;
        fragment.hideBendBar();
        // The fresh jalrino is built from the fragment's context and shared by the idea and the
        // view.
        final Jalrino jalrino = JalrinoFactory.getJalrino(fragment.getContext());
        fragment.idea.setJalrino(jalrino);
        fragment.jalrinoView.setJalrino(jalrino);
        // The insertion column must be reset before reading the cursor note, or the bottom bar
        // shows stale data.
        fragment.resetInsertionColumn();
        final BottomBar bottomBar = fragment.bottomBar;
        final JalrinoNotation notes = jalrino.notes;
        final JalrinoNotesView.Cursor cursor = fragment.cursor;
        bottomBar.setNote(notes.get(cursor.column, cursor.string));
        final SaveStateTracker fragmentCallback = fragment.jalrinoChangeCallback;
        // The tracker may be absent; the jalrino is still replaced, only the dirty flag is
        // skipped.
        if (fragmentCallback != null) {
            fragmentCallback.setDirty(true);
        }
        dialogInterface.dismiss();
        // The confirmation snackbar is shown in whichever tab is active, with a short duration of
        // -1.
        Snackbar
                .make(
                        activity.activeFragment.getCoordinatorLayout(),
                        activity.getResources().getString(R.string.jalrino_discarded_message),
                        Snackbar.LENGTH_SHORT)
                .show();
    }

}
