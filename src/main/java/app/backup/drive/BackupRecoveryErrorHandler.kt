package app.backup.drive

import android.util.Log
import java.io.File

class BackupRecoveryErrorHandler(private val model: BackupDataModel,
                                 private val backupFile: File,
                                 private val restoreRequest: BackupDataModel.RestoreDownloader,
                                 @Suppress("UNUSED_PARAMETER") backupFiles: BackupFilePair) : l.b.n.b_2<Any> {
    override fun g(t: Any?) {
        // The consumer only ever receives the failure of a restore, so the cast assumes a
        // Throwable and throws ClassCastException for anything else.
        val error: Throwable = t as Throwable
        model.stateSubject.b(
            BackupDataModel.RestoreStateChange(
                state = BackupDataModel.RestoreState.RECOVERING,
                backupInfo = null
            )
        )

        b.e.e.h.d.a().b(error)

        // Recovery runs as a new chain from the local backup file, passing the original error
        // along so that the completion action can report it.
        Log.d(TAG, "Shit happened, recover from the backup")
        // The restore failed, so it is necessary to recover from the local backup
        l.b.o.e.a.b_2<File>(
                MergeRecoveryEmitter(model, backupFile, restoreRequest.context),
                l.b.a.MISSING
            )
            .h(l.b.p.a.b)
            .b(l.b.l.b.a.a())
            .a(RecoveryCompleteAction(model, this, error))
            .c(RestoreDoneConsumer(model), RecoveryErrorConsumer(model))
    }

    companion object{
        private const val TAG = "BackupDataModel"
    }
}
