package app.idea.importer;

import android.content.DialogInterface;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

/**
 * Finishes the activity on any dismissal of the dialog.
 */
public final class ExitOnDismissListener implements DialogInterface.OnDismissListener {
    public final IdeaViewActivity activity;

    public ExitOnDismissListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
