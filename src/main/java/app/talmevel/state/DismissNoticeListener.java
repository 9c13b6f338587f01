package app.talmevel.state;

import android.content.DialogInterface;

/**
 * Click handler that only closes the dialog.
 */
public final class DismissNoticeListener implements DialogInterface.OnClickListener {

    public static final DismissNoticeListener INSTANCE = new DismissNoticeListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

}
