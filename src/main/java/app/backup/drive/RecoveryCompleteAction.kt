/*
 * Runs after a successful recovery. It publishes RESTORING with the original restore error, so
 * listeners still learn that the restore failed even though the data came back. It then deletes
 * both folders.
 */
package app.backup.drive

import android.util.Log
import app.backup.drive.BackupDataModel.Companion.TAG
import app.backup.drive.BackupDataModel.RestoreState
import app.backup.drive.BackupDataModel.RestoreStateChange
import io.reactivex.functions.Action

class RecoveryCompleteAction(
    private val model: BackupDataModel,
    private val error: Throwable
) : Action {
    override fun run() {
        Log.d(TAG, "Recovered the ideas successfully")

        model.stateSubject.onNext(RestoreStateChange(RestoreState.RESTORING, error))
        model.deleteBackupFolder()
        model.deleteRestoreFolder()
    }
}
