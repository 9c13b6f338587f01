/*
 * Reacts to restore events by ignoring null; otherwise it logs the state, prints any error, shows
 * the restore dialog and passes the event to updateRestoreState.
 */
package app.ui.backup

import android.util.Log
import app.backup.drive.BackupDataModel
import com.welbeto.songnote.ui.backupAndRestore.BackupAndRestoreActivity
import io.reactivex.functions.Consumer

class RestoreStateObserver(val activity: BackupAndRestoreActivity) : Consumer<Any?> {
  override fun accept(t: Any?) {
    // With a nullable cast, null reaches the early return, while a value of another type throws.
    val state = t as BackupDataModel.RestoreStateChange?
    when (state) {
      null -> return
      else -> {
        Log.d("BACKUP_RESTORE_ACTIVITY", state.state.name)
        if (state.error != null) {
          state.error.printStackTrace()
        }
        activity.restoreInProgressDialog.show()
        activity.updateRestoreState(state)
      }
    }
  }
}
