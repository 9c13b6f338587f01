package app.jalrino.editor.notes;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Messages of the jalrino screens.
 */
public final class JalrinoNotesEditor {

    private JalrinoNotesEditor() {
    }

    /** Shows the message in a snackbar on the anchor; duration as Snackbar takes it. */
    public static void ErrorMessage(Context context, int message, View anchor, int duration) {
        // message is a string resource id; Snackbar finds its parent by walking up from anchor.
        Snackbar.make(anchor, context.getString(message), duration).show();
    }
}
