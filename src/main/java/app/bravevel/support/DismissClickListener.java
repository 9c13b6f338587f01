/*
 * Stateless button listener that dismisses its dialog whichever button was pressed, so one shared
 * INSTANCE serves every dialog.
 */
package app.bravevel.support;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
   public static final DismissClickListener INSTANCE = new DismissClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
