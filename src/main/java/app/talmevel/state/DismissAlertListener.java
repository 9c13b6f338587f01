package app.talmevel.state;

import android.content.DialogInterface;

/**
 * Click handler that only closes the dialog.
 */
public final class DismissAlertListener implements DialogInterface.OnClickListener {

    public static final DismissAlertListener INSTANCE = new DismissAlertListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

}
