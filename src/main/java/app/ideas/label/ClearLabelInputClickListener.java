/*
 * Dialog button handler that hides the soft keyboard from the rename field and clears the pending
 * rename text. When the field is null it does nothing.
 */
package app.ideas.label;

import android.content.DialogInterface;

import app.bravevel.support.KeyboardHelper;

import com.welbeto.songnote.ui.home.MainActivity;

public final class ClearLabelInputClickListener implements DialogInterface.OnClickListener {
        public final MainActivity activity;

    public ClearLabelInputClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (activity.inputText != null) {
                KeyboardHelper.hideKeyboard(activity.getApplicationContext(), activity.inputText);
                activity.pendingRenameText = "";
            }
        }
    }
