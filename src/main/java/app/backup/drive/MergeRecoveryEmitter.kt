/*
 * Restores ideas from the local backup file with the merge strategy, to bring the data back after
 * a restore attempt has failed. The Void stream emits no items. It only completes on success or
 * errors when recovery itself throws.
 */
package app.backup.drive

import android.content.Context
import android.util.Log
import app.backup.drive.BackupDataModel.Companion.TAG
import app.data.backup.strategy.MergeRestoreStrategy
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins
import java.io.File

class MergeRecoveryEmitter(
    private val model: BackupDataModel,
    private val backupFile: File,
    private val context: Context
) :
    FlowableOnSubscribe<Void> {
    override fun subscribe(emitter: FlowableEmitter<Void>) {
        try {
            Log.d(
                TAG,
                "Some shit happened, recovering from the backup file"
            )

            Log.d(TAG, "Applying the merge strategy")
            MergeRestoreStrategy(model.ideaDataModel, model.labelDataModel, model.shareableIdeaDataModel)
                .restore(backupFile, context)

            Log.d(
                TAG,
                "Done, the system is back to where it was"
            )
            // Completion, not an item, signals that recovery succeeded.
            emitter.onComplete()
        } catch (recoverError: Throwable) {
            Log.d(
                TAG,
                "Fuck. Could not recover the backup. The user will be pissed of"
            )

            // The global RxJava handler receives the error when the stream can no longer accept
            // one.
            if (!emitter.tryOnError(recoverError)) {
                RxJavaPlugins.onError(recoverError)
            }
        }
    }

}
