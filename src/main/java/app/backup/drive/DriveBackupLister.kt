/*
 * Lists the backups stored in Drive's appDataFolder as Backup models. Each subscription
 * re-initialises the Drive service. The list query then runs on the model's single-thread executor
 * through a Play Services Task, and the success listener maps the files and emits one list before
 * completing. With no signed-in account the stream completes without a list, and query failures
 * become the stream's error.
 */
package app.backup.drive

import android.content.Context
import android.util.Log
import app.backup.drive.BackupDataModel.Companion.TAG
import com.welbeto.songnote.model.Backup
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.model.FileList
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

internal class DriveBackupLister(
    private val model: BackupDataModel,
    private val context: Context
) : FlowableOnSubscribe<List<Backup>> {
    override fun subscribe(emitter: FlowableEmitter<List<Backup>>) {
        // Running this on every subscription picks up whichever account is currently signed in.
        model.initDriveService(context)

        // With no signed-in account the stream completes without a list.
        if (model.driveService == null) {
            emitter.onComplete()
        } else {
            Log.d(TAG, "Task")

            // The listeners are added without an executor, so Play Services runs them on the main
            // thread.
            Tasks.call(model.executor, DriveFileListCallable())
                .addOnSuccessListener { result ->
                    Log.d(TAG, result.toString())
                    // A missing size becomes 0. device and version are null when a file lacks app
                    // properties; uploadBackup writes both of these keys.
                    emitter.onNext(result.files.map { file ->
                        Backup(
                            id = file.id,
                            fileName = file.name,
                            createdTime = file.createdTime,
                            bytes = file.getSize() ?: 0,
                            device = file.appProperties?.get("device"),
                            version = file.appProperties?.get("version")
                        )
                    })
                    emitter.onComplete()
                }
                .addOnFailureListener {
                    it.printStackTrace()

                    if (!emitter.tryOnError(it)) {
                        RxJavaPlugins.onError(it)
                    }
                }
        }
    }

    private inner class DriveFileListCallable : Callable<FileList> {
        override fun call(): FileList {
            // Returns at most 10 files, newest first by createdTime. The fields mask limits each
            // file to id, name, appProperties, createdTime and size.
            return model.driveService!!
                .files()
                .list()
                .setSpaces("appDataFolder")
                .setFields(
                    "nextPageToken, files(" +
                            "id, name, appProperties, createdTime, size" +
                        ")"
                )
                .setOrderBy("createdTime desc")
                .setPageSize(10)
                .execute()
        }
    }


}
