/*
 * Forwards each Uri it receives to BackupDataModel.restore, using the strategy and context fixed
 * at construction, so every emitted Uri starts a separate restore.
 */
package app.backup.drive

import android.content.Context
import android.net.Uri
import io.reactivex.functions.Consumer

class RestoreUriConsumer(
    private val model: BackupDataModel,
    private val strategy: BackupDataModel.RestoreStrategy,
    private val context: Context
) :
    Consumer<Uri> {
    override fun accept(fileUriToRestore: Uri) {
        model.restore(strategy, fileUriToRestore, context)
    }

}
