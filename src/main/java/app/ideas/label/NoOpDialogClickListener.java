package app.ideas.label;

import android.content.DialogInterface;

/**
 * A shared instance, for dialog buttons that should only close the dialog.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes by itself after the click.
    }
}
