/*
 * Finishes the stored activity whenever the dialog it is attached to is dismissed, so closing the
 * dialog also closes that screen.
 */
package app.bravevel.support;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinishListener implements DialogInterface.OnDismissListener {
   public final Activity activity;

   @Override
   public final void onDismiss(DialogInterface dialog) {
      this.activity.finish();
   }

   public ActivityFinishListener(Activity activity) {
      this.activity = activity;
   }
}
