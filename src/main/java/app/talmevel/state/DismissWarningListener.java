package app.talmevel.state;

import android.content.DialogInterface;

/**
 * Click handler that only closes the dialog.
 */
public final class DismissWarningListener implements DialogInterface.OnClickListener {

    public static final DismissWarningListener INSTANCE = new DismissWarningListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

}
