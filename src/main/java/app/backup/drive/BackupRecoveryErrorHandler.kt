package app.backup.drive

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class BackupRecoveryErrorHandler(private val model: BackupDataModel,
                                 private val backupFile: File,
                                 private val context: Context,
                                 @Suppress("UNUSED_PARAMETER") backupFiles: BackupFilePair) : Consumer<Any> {
    override fun accept(t: Any) {
        // The consumer only ever receives the failure of a restore, so the cast assumes a
        // Throwable and throws ClassCastException for anything else.
        val error: Throwable = t as Throwable
        model.stateSubject.onNext(
            BackupDataModel.RestoreStateChange(
                state = BackupDataModel.RestoreState.RECOVERING,
                error = null
            )
        )

        FirebaseCrashlytics.getInstance().recordException(error)

        // Recovery runs as a new chain from the local backup file, passing the original error
        // along so that the completion action can report it.
        Log.d(TAG, "Shit happened, recover from the backup")
        // The restore failed, so it is necessary to recover from the local backup
        Flowable.create(
                MergeRecoveryEmitter(model, backupFile, context),
                BackpressureStrategy.MISSING
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(RecoveryCompleteAction(model, this, error))
            .subscribe(RestoreDoneConsumer(model), RecoveryErrorConsumer(model))
    }

    companion object{
        private const val TAG = "BackupDataModel"
    }
}
