/*
 * Once the AlertDialog is shown, this takes over its positive button. If the delete checkbox is
 * checked, a click runs deleteAllData, shows a success or generic-error Snackbar and dismisses the
 * dialog; if it is unchecked, the click does nothing.
 */
package app.ui.backup

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.welbeto.songnote.R
import com.welbeto.songnote.ui.backupAndRestore.BackupAndRestoreActivity
import com.google.android.material.snackbar.Snackbar

class DialogShowListener(val activity: BackupAndRestoreActivity) : DialogInterface.OnShowListener {
  /**
   * Because the listener is set on the button view itself, the dialog's default auto-dismiss is
   * bypassed, so dismiss is called explicitly below.
   */
  override fun onShow(dialog: DialogInterface) {
    (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
      val checkBox = activity.deleteIdeasCheckBox
      if (checkBox.isChecked) {
        try {
          activity.viewModel.deleteAllData(activity)
          Snackbar.make(
                  activity.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                  activity.resources.getString(R.string.deleted_ideas_message),
                  Snackbar.LENGTH_SHORT)
              .show()
        } catch (throwable: Throwable) {
          Snackbar.make(
                  activity.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                  activity.resources.getString(R.string.generic_error),
                  Snackbar.LENGTH_SHORT)
              .show()
        }

        dialog.dismiss()
      }
    }
  }
}
