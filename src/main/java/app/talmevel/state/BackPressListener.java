/*
 * Click listener that makes any view it is set on act like the back key, by calling the activity's
 * onBackPressed.
 */
package app.talmevel.state;

import android.view.View;

import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

public final class BackPressListener implements View.OnClickListener {

    public final TalmeVelActivity activity;

    public BackPressListener(final TalmeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }

}
