/*
 * Downloads one Drive backup, by its id, into a temporary zip in a "legacy" folder and emits that
 * file's Uri. The Uri is emitted by the progress listener when the download reports
 * MEDIA_COMPLETE, not after executeMediaAndDownloadTo returns. Every exception, including a
 * missing driveService, ends up as the stream's error.
 */
package app.backup.drive

import android.net.Uri
import app.main.core.files.FileUtils
import com.welbeto.songnote.model.Backup
import com.google.api.client.googleapis.media.MediaHttpDownloader
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins
import java.io.File

class DriveBackupDownloader(
    private val model: BackupDataModel,
    private val backup: Backup
) : FlowableOnSubscribe<Uri> {
    override fun subscribe(emitter: FlowableEmitter<Uri>) {
        try {
            if (model.driveService == null) {
                // The Error is caught by the Throwable handler below, so it reaches subscribers as
                // a stream error.
                throw Error("Drive Service cannot be null")
            }

            val id = backup.id
            val backupFolder = File(FileUtils.getRootDirectory(), "legacy")

            if (backupFolder.exists().not()) {
                backupFolder.mkdirs()
            }

            // createTempFile adds a unique part to the name, so repeated downloads do not
            // overwrite each other in the folder.
            val tmpFile = File.createTempFile("legacy_restore_file", ".zip", backupFolder)
            tmpFile.deleteOnExit()

            tmpFile.outputStream().use { outputStream ->
                model.driveService
                    ?.files()
                    ?.get(id)
                    ?.apply {
                        mediaHttpDownloader?.setProgressListener(
                            DownloadProgressListener(tmpFile, emitter)
                        )
                    }
                    ?.executeMediaAndDownloadTo(outputStream)
            }

        } catch (error: Throwable) {
            error.printStackTrace()

            // tryOnError returns false once the stream has been cancelled or has already ended;
            // the global RxJava handler then receives the error so it is not silently dropped.
            if (!emitter.tryOnError(error)) {
                RxJavaPlugins.onError(error)
            }
        }
    }

    class DownloadProgressListener(
        private val file: File,
        private val emitter: FlowableEmitter<Uri>
    ) :
        MediaHttpDownloaderProgressListener {
        override fun progressChanged(mediaDownloader: MediaHttpDownloader?) {
            // States other than MEDIA_COMPLETE, such as in-progress updates, are ignored, so no
            // progress is reported downstream.
            when (mediaDownloader?.downloadState) {
                MediaHttpDownloader.DownloadState.MEDIA_COMPLETE -> {
                    emitter.onNext(Uri.fromFile(file))
                    emitter.onComplete()
                }
                else -> {}
            }
        }
    }

}
