/*
 * Keyboard action handler for the rename field: action id 6 clicks the rename button and is
 * consumed. Other actions return false and keep their default handling.
 */
package app.ideas.label;

import android.view.KeyEvent;
import android.widget.TextView;

import com.welbeto.songnote.ui.home.MainActivity;

public final class LabelEditorActionListener implements TextView.OnEditorActionListener {
        public final MainActivity activity;
    public LabelEditorActionListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = true;
            if (actionId == 6) {
                activity.renameButton.performClick();
            } else {
                handled = false;
            }
            return handled;
        }
    }
