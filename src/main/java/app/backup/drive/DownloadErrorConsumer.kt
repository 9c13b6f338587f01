/*
 * Handles a failed download by publishing the error under the DOWNLOADING state, recording it to
 * Crashlytics, and deleting the backup and restore folders.
 */
package app.backup.drive

import app.backup.drive.BackupDataModel.RestoreState
import app.backup.drive.BackupDataModel.RestoreStateChange
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

class DownloadErrorConsumer(private val model: BackupDataModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        model.stateSubject.onNext(RestoreStateChange(RestoreState.DOWNLOADING, error))
        FirebaseCrashlytics.getInstance().recordException(error)

        model.deleteBackupFolder()
        model.deleteRestoreFolder()
    }
}
