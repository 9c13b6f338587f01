/*
 * Ends editing on a LabelEdit when the keyboard's done action fires. Other actions go unhandled.
 */
package app.label.events;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welbeto.songnote.ui.label.components.LabelEdit;

public final class LabelEditActionListener implements TextView.OnEditorActionListener {
    public final LabelEdit labelEdit;

    public LabelEditActionListener(LabelEdit labelEdit) {
        this.labelEdit = labelEdit;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The keyboard's done action ends editing and consumes the event
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.labelEdit.setEditable(false);
            handled = true;
        }
        // Returning false for other actions leaves them to the text view's default handling.
        return handled;
    }
}
