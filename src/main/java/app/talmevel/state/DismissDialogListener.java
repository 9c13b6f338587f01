/*
 * Stateless dialog button handler that only closes its dialog; the single INSTANCE can be reused
 * because it holds nothing.
 */
package app.talmevel.state;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

}
