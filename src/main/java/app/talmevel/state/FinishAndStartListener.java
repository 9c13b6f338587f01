/*
 * Dialog button that closes the current activity and launches the given intent.
 */
package app.talmevel.state;

import android.content.DialogInterface;
import android.content.Intent;

import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

public final class FinishAndStartListener implements DialogInterface.OnClickListener {

    public final TalmeVelActivity activity;
    public final Intent intent;

    public FinishAndStartListener(final TalmeVelActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // finish() only schedules the close, so startActivity on the same activity still runs
        // afterwards.
        activity.finish();
        activity.startActivity(intent);
    }

}
