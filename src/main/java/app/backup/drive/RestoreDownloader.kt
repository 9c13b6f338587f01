/*
 * Copies the file behind a content Uri into a temporary zip in the restore folder, then backs up
 * the current ideas. Only after that backup emits does it send both files as one pair and
 * complete.
 */
package app.backup.drive

import android.content.Context
import android.net.Uri
import app.backup.drive.BackupDataModel.Companion.RESTORE_FOLDER
import app.main.core.files.FileUtils
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File

class RestoreDownloader(
    private val model: BackupDataModel,
    private val context: Context,
    private val uri: Uri
) :
    FlowableOnSubscribe<BackupFilePair> {
    override fun subscribe(emitter: FlowableEmitter<BackupFilePair>) {
        try {
            // Removes files left by an earlier restore before the new temporary file is created.
            model.deleteRestoreFolder()

            val restoreFolder = File(FileUtils.getRootDirectory(), RESTORE_FOLDER)
            if (restoreFolder.exists().not()) {
                restoreFolder.mkdirs()
            }

            val tmpFile = File.createTempFile("restore_file", ".zip", restoreFolder)
            tmpFile.outputStream().use { outputStream ->
                context.contentResolver.openInputStream(uri)?.use {
                    it.copyTo(outputStream)
                }
            }

            tmpFile.deleteOnExit()

            // Back up the current ideas first, so they can be recovered if the restore fails
            model.createBackup(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ localBackupFile ->
                    emitter.onNext(BackupFilePair(tmpFile, localBackupFile))
                    // Emission waits for the local backup; if that backup fails, the failure is
                    // passed on as this emitter's error.
                    emitter.onComplete()
                }, { backupError ->
                    if (!emitter.tryOnError(backupError)) {
                        RxJavaPlugins.onError(backupError)
                    }
                })

        } catch (error: Throwable) {
            // Covers failures in copying or in setting up the folder. Failures in the local backup
            // come through the nested subscriber's error callback instead.
            error.printStackTrace()

            if (!emitter.tryOnError(error)) {
                RxJavaPlugins.onError(error)
            }
        }
    }

}
