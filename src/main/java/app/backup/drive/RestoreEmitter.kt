/*
 * Applies the chosen restore strategy to the downloaded zip on the subscribing thread, which
 * restore sets to Schedulers.io(). The stream only completes or errors. In restore, an error goes
 * to BackupRecoveryErrorHandler with the local backup file.
 */
package app.backup.drive

import android.content.Context
import android.util.Log
import app.backup.drive.BackupDataModel.Companion.TAG
import app.data.backup.strategy.MergeRestoreStrategy
import app.data.backup.strategy.ReplaceRestoreStrategy
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins
import java.io.File

class RestoreEmitter(
    private val model: BackupDataModel,
    private val strategy: BackupDataModel.RestoreStrategy,
    private val backupFile: File,
    private val context: Context
) :
    FlowableOnSubscribe<Void> {
    override fun subscribe(emitter: FlowableEmitter<Void>) {
        try {
            Log.d(TAG, "Restore backup")
            // The when is used as an expression, so it must cover every RestoreStrategy value;
            // adding a new value will not compile without a branch here.
            when (strategy) {
                BackupDataModel.RestoreStrategy.REPLACE -> ReplaceRestoreStrategy(
                    model.ideaDataModel,
                    model.labelDataModel,
                    model.shareableIdeaDataModel
                )
                BackupDataModel.RestoreStrategy.MERGE -> MergeRestoreStrategy(
                    model.ideaDataModel,
                    model.labelDataModel,
                    model.shareableIdeaDataModel
                )
            }.restore(backupFile, context)

            // Only completion is signalled, which triggers the doOnComplete action in restore;
            // RestoreDoneConsumer never receives an item.
            emitter.onComplete()

        } catch (error: Throwable) {
            error.printStackTrace()

            if (!emitter.tryOnError(error)) {
                RxJavaPlugins.onError(error)
            }
        }
    }

}
