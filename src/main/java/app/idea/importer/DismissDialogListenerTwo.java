package app.idea.importer;

import android.content.DialogInterface;

/**
 * Stateless shared instance that only dismisses.
 */
public final class DismissDialogListenerTwo implements DialogInterface.OnClickListener {
    public static final DismissDialogListenerTwo INSTANCE = new DismissDialogListenerTwo();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
