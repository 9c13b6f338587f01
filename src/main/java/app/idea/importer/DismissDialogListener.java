/*
 * Dialog button handler that only dismisses the dialog; it has no fields, so the one shared
 * INSTANCE can serve any dialog or button.
 */
package app.idea.importer;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
