/*
 * Finishes the activity whenever the dialog it is attached to is dismissed, whether by a button, a
 * back press or an explicit dismiss call.
 */
package app.idea.importer;

import android.content.DialogInterface;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final IdeaViewActivity activity;

    public FinishOnDismissListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
