/*
 * RxJava consumer that reacts to label repository results for the idea view activity. Each item is
 * cast to LabelResult, and a non-null error shows a generic error snackbar and stops there. A
 * successful DELETE returns RESULT_OK with the idea title and finishes the activity, while a
 * successful UPDATE acts only on a temporary idea, turning it into a stored one by rewriting the
 * launch intent and redisplaying it. Other operations are ignored.
 */
package app.idea.importer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ideas.data.LabelError;
import app.ideas.data.LabelOperation;
import app.ideas.data.LabelResult;
import app.jalrino.editor.notes.JalrinoNotesEditor;

import com.welbeto.songnote.R;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.functions.Consumer;

public final class IdeaActionObserver implements Consumer<Object> {
    public final IdeaViewActivity activity;

    public IdeaActionObserver(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object item) {
        // The cast throws ClassCastException for any other item type, so the stream feeding this
        // consumer has to emit LabelResult objects.
        final LabelResult result = (LabelResult) item;
        final LabelError error = result.error;
        if (error != null) {
            JalrinoNotesEditor.ErrorMessage(activity, R.string.generic_error,
                    activity.coordinatorLayout,
                    Snackbar.LENGTH_SHORT);
        } else {
            final LabelOperation operation = result.state;
            if (operation == LabelOperation.DELETE) {
                if (error == null) {
                    final Intent data = new Intent();
                    data.putExtra("IDEA_TITLE_EXTRA", activity.idea.getTitle());
                    // The caller receives the deleted idea's title.
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else if (operation == LabelOperation.UPDATE) {
                if (activity.isTemporaryIdea) {
                    // The imported message appears only on the first UPDATE after an import,
                    // because the flag is cleared below and later UPDATE results skip this block.
                    Snackbar.make(activity.coordinatorLayout, activity.getResources().getString(R.string.idea_imported_message), Snackbar.LENGTH_SHORT).show();
                    // The intent is stripped of its extras, action, data and flags and left with
                    // only the idea id, so later reads of getIntent see a saved idea rather than
                    // the import request.
                    final Intent intent = activity.getIntent();
                    if (intent != null) {
                        intent.replaceExtras(new Bundle());
                        intent.setAction("");
                        intent.setData(null);
                        intent.setFlags(0);
                        intent.putExtra("IDEA_ID_EXTRA", activity.idea.getId());
                    }
                    // Cleared before showIdea so the idea is displayed as a stored one instead of
                    // a temporary import.
                    activity.isTemporaryIdea = false;
                    activity.showIdea(activity.idea);
                }
            }
        }
    }
}
