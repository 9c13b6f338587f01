package app.idea.importer;

import android.content.DialogInterface;

/**
 * Stateless shared instance that only dismisses.
 */
public final class DismissDialogListenerThree implements DialogInterface.OnClickListener {
    public static final DismissDialogListenerThree INSTANCE = new DismissDialogListenerThree();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
