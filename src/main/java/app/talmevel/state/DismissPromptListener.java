package app.talmevel.state;

import android.content.DialogInterface;

/**
 * Click handler that only closes the dialog.
 */
public final class DismissPromptListener implements DialogInterface.OnClickListener {

    public static final DismissPromptListener INSTANCE = new DismissPromptListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

}
