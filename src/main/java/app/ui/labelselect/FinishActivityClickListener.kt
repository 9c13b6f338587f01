/*
 * Dialog button handler that dismisses the dialog and then finishes LabelSelectActivity; a null
 * dialog makes the !! throw.
 */
package app.ui.labelselect

import android.content.DialogInterface
import com.welbeto.songnote.ui.ixdevan.info.labelselect.LabelSelectActivity

class FinishActivityClickListener(val activity: LabelSelectActivity) :
    DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface?, which: Int) {
    dialog!!.dismiss()
    activity.finish()
  }
}
