package app.idea.importer;

import android.content.DialogInterface;

/**
 * Stateless shared instance that only dismisses.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
