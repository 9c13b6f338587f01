/*
 * Wraps a TalmeVelActivity so the audio fragment can ask it to show a load error.
 */
package app.talmevel.state;

import com.welbeto.songnote.ui.ixdevan.TalmeVelActivity;

public final class ActivityHolder {

    public final TalmeVelActivity activity;

    public ActivityHolder(final TalmeVelActivity activity) {
        this.activity = activity;
    }

}
