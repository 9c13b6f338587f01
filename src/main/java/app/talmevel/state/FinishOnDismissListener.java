/*
 * Finishes the activity whenever its dialog is dismissed, whether by a button, the back key or a
 * touch outside.
 */
package app.talmevel.state;

import android.content.DialogInterface;

import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    public final TalmeVelActivity activity;

    public FinishOnDismissListener(final TalmeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        this.activity.finish();
    }

}
