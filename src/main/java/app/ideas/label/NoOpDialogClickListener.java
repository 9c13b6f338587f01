package app.ideas.label;

import android.content.DialogInterface;

import com.welbeto.songnote.ui.home.MainActivity;

/**
 * A shared instance, for dialog buttons that should only close the dialog.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reading this static field is the listener's only effect.
        int code = MainActivity.NO_FLAGS;
    }
}
