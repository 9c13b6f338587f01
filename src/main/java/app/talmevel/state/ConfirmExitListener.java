/*
 * Dialog button for leaving without saving: closes the dialog, marks the save state clean and
 * finishes the activity.
 */
package app.talmevel.state;

import android.content.DialogInterface;

import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

import java.util.Objects;

public final class ConfirmExitListener implements DialogInterface.OnClickListener {

    public final TalmeVelActivity activity;

    public ConfirmExitListener(final TalmeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Objects.requireNonNull(this.activity);
        dialog.dismiss();
        // Cleared before finish(), so the activity shuts down with a clean save state.
        this.activity.viewModel.saveStateHolder.setDirty(false);
        this.activity.finish();
    }

}
