package app.idea.importer;

import android.content.DialogInterface;

/**
 * Stateless shared instance that only dismisses the dialog.
 */
public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener INSTANCE = new CloseDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
