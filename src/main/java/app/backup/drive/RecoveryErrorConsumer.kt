/*
 * Handles a failed recovery by publishing the error under RECOVERING and recording it to
 * Crashlytics. It then deletes both folders, which also removes the local backup that the recovery
 * used.
 */
package app.backup.drive

import android.util.Log
import app.backup.drive.BackupDataModel.Companion.TAG
import app.backup.drive.BackupDataModel.RestoreState
import app.backup.drive.BackupDataModel.RestoreStateChange
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

class RecoveryErrorConsumer(private val model: BackupDataModel) : Consumer<Throwable> {
    override fun accept(recoverError: Throwable) {
        Log.d(TAG, "Failed to recover the ideas")

        model.stateSubject.onNext(RestoreStateChange(RestoreState.RECOVERING, recoverError))
        FirebaseCrashlytics.getInstance().recordException(recoverError)

        model.deleteBackupFolder()
        model.deleteRestoreFolder()
    }

}
