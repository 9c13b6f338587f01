/*
 * Handles a failed restore by publishing the RECOVERING state, reporting the error to Crashlytics
 * and then starting a recovery from the local backup file through MergeRecoveryEmitter. The
 * recovery starts as soon as the error arrives, and its result is consumed inside the handler
 * rather than returned to the caller.
 */
package app.backup.drive

import android.content.Context
import android.util.Log
import app.backup.drive.BackupDataModel.Companion.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class BackupRecoveryErrorHandler(private val model: BackupDataModel,
                                 private val backupFile: File,
                                 private val context: Context) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // The state is published before the recovery starts, so observers see RECOVERING while the
        // merge runs.
        model.stateSubject.onNext(
            BackupDataModel.RestoreStateChange(
                state = BackupDataModel.RestoreState.RECOVERING,
                error = null
            )
        )

        FirebaseCrashlytics.getInstance().recordException(error)

        // The merge runs on the io scheduler, while the completion action, which gets the original
        // error, and both consumers run on the main thread.
        Log.d(TAG, "Shit happened, recover from the backup")
        // The restore failed, so it is necessary to recover from the local backup
        Flowable.create(
                MergeRecoveryEmitter(model, backupFile, context),
                BackpressureStrategy.MISSING
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(RecoveryCompleteAction(model, error))
            .subscribe(RestoreDoneConsumer(model), RecoveryErrorConsumer(model))
    }
}
