/*
 * Reacts to backup progress events by casting each value to BackupStateChange and logging it. It
 * then shows the progress dialog and passes the state and an error flag to the activity.
 */
package app.ui.backup

import android.util.Log
import android.view.View
import com.welbeto.songnote.R
import com.welbeto.songnote.ui.backupAndRestore.BackupAndRestoreActivity
import io.reactivex.functions.Consumer

class BackupStateObserver(val activity: BackupAndRestoreActivity) : Consumer<Any?> {
  override fun accept(t: Any?) {
    // A null value or a value of any other type makes this cast throw.
    val state = t as BackupViewModel.BackupStateChange
    Log.d("BACKUP_RESTORE_ACTIVITY", state.state.name)
    if (state.error != null) {
      state.error.printStackTrace()
    }
    activity.backupInProgressDialog.show()
    activity.updateBackupState(state.state, state.error != null)
    if (state.state == BackupViewModel.BackupState.DONE && state.error == null) {
      activity.findViewById<View>(R.id.appBarExtension).visibility = View.VISIBLE
    }
  }
}
