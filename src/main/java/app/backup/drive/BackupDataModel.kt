/*
 * Backs up and restores the app's ideas using Google Drive and local zip files. initDriveService
 * must succeed before uploadBackup, because uploadBackup dereferences driveService with !!.
 * restore runs two chained stages. First, RestoreDownloader copies the chosen file and makes a
 * local backup of the current ideas. Then RestoreEmitter applies the chosen strategy. Every step
 * pushes a RestoreStateChange through stateSubject, and failure paths delete the backup and
 * restore folders under the FileUtils root directory.
 */
package app.backup.drive

import android.content.Context
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import app.ideas.data.IdeaRepository
import app.ideas.data.LabelRepository
import app.idea.transfer.IdeaFileFormat
import app.main.core.files.FileUtils
import com.welbeto.songnote.R
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class BackupDataModel(
    val ideaDataModel: IdeaRepository,
    val labelDataModel: LabelRepository,
    val shareableIdeaDataModel: IdeaFileFormat
) {
    /**
     * Stays null until initDriveService finds a signed-in account, and is left untouched when no
     * account is found. DriveBackupLister checks it for null; uploadBackup does not.
     */
    var driveService: Drive? = null
    /**
     * Subscribers get only the changes published after they subscribe; earlier states are not
     * replayed. A null error marks normal progress, and a non-null error marks a failure in the
     * named stage.
     */
    val stateSubject: PublishSubject<RestoreStateChange> = PublishSubject.create()

    /**
     * A single thread runs the Drive calls submitted here, such as DriveBackupLister's list query,
     * one at a time in the order they are submitted.
     */
    val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Does nothing when no Google account is signed in, so an earlier driveService, or null, stays
     * in place.
     */
    fun initDriveService(context: Context) {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        account?.let {
            // Asks only for the app-data and metadata scopes, which is why backups live in the
            // hidden appDataFolder space.
            val credential = GoogleAccountCredential
                .usingOAuth2(
                    context,
                    listOf(DriveScopes.DRIVE_APPDATA, DriveScopes.DRIVE_METADATA)
                )

            credential.setSelectedAccount(it.account)

            // The Drive server is the one of the "drive_root_url" setting, by default Google's.
            val rootUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DRIVE_ROOT_URL_SETTING, Drive.DEFAULT_ROOT_URL)
            driveService = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(rootUrl)
                .setApplicationName(context.resources.getString(R.string.app_name))
                .build()
        }
    }

    /**
     * The folder is deleted when this method is called, before anyone subscribes, so each new
     * backup starts from an empty folder.
     */
    fun createBackup(context: Context): Flowable<File> {
        deleteBackupFolder()
        return BackupFileObservable(
            File(FileUtils.getRootDirectory(), BACKUP_FOLDER),
            ideaDataModel,
            shareableIdeaDataModel,
            context
        ).start()
    }

    /**
     * Sends the backup file to the app's folder on Drive, marked with this device and the app's
     * version.
     */
    fun uploadBackup(backupFile: File, context: Context): com.google.api.services.drive.model.File {
        // PackageInfoCompat returns the version code as a long on every API level. It is stored as
        // a string because Drive app properties are string-valued.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val metadata = com.google.api.services.drive.model.File()
            .setName(backupFile.name)
            .setParents(listOf("appDataFolder"))
            .setAppProperties(mapOf(
                "device" to Build.MODEL,
                "version" to PackageInfoCompat.getLongVersionCode(packageInfo).toString()
            ))
        // The !! throws if initDriveService has not yet set a service.
        val request = driveService!!.files().create(metadata, FileContent("application/zip", backupFile))
        // Direct upload sends the whole zip in a single request instead of resumable chunks.
        request.mediaHttpUploader.isDirectUploadEnabled = true
        // Runs synchronously, so the calling thread blocks until Drive answers.
        return request.execute()
    }

    /**
     * Returns at once. State moves from PREPARING to RESTORING, and the subscription it creates is
     * not kept anywhere.
     */
    fun restore(strategy: RestoreStrategy, fileUriToRestore: Uri, context: Context) {
        stateSubject.onNext(RestoreStateChange(state = RestoreState.PREPARING, error = null))

        Flowable.create(RestoreDownloader(this, context, fileUriToRestore), BackpressureStrategy.MISSING)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { restoreFiles ->
                    val (localRestoreFile, localBackup) = restoreFiles
                    Log.d(TAG, "Start restore")
                    stateSubject.onNext(RestoreStateChange(state = RestoreState.RESTORING, error = null))

                    // The second stage starts only after the first has emitted its pair. A restore
                    // error goes to BackupRecoveryErrorHandler together with the local backup
                    // file.
                    Flowable.create(
                        RestoreEmitter(this, strategy, localRestoreFile, context),
                        BackpressureStrategy.MISSING
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(RestoreCompleteAction(this))
                        .subscribe(
                            RestoreDoneConsumer(this),
                            BackupRecoveryErrorHandler(this, localBackup, context)
                        )

                },
                { error ->
                    stateSubject.onNext(RestoreStateChange(state = RestoreState.PREPARING, error = error))
                    // Failures in copying or in the local backup are reported under PREPARING,
                    // because restoring has not begun.
                    FirebaseCrashlytics.getInstance().recordException(error)

                    // Clears both folders so that no partial copy or backup is left behind.
                    deleteBackupFolder()
                    deleteRestoreFolder()
                }
            )
    }

    /**
     * Removes the backup folder and everything in it; does nothing when the folder is absent.
     */
    internal fun deleteBackupFolder() {
        File(FileUtils.getRootDirectory(), BACKUP_FOLDER).run {
            takeIf { exists() }?.deleteRecursively()
        }
    }

    internal fun deleteRestoreFolder() {
        File(FileUtils.getRootDirectory(), RESTORE_FOLDER).run {
            takeIf { exists() }?.deleteRecursively()
        }
    }

    data class RestoreStateChange(val state: RestoreState, val error: Throwable?)

    enum class RestoreState {
        PREPARING,
        DOWNLOADING,
        RESTORING,
        RECOVERING,
        DONE
    }

    /**
     * RestoreEmitter maps REPLACE to ReplaceRestoreStrategy and MERGE to MergeRestoreStrategy.
     */
    enum class RestoreStrategy {
        REPLACE,
        MERGE
    }

    companion object {
        internal const val BACKUP_FOLDER = "backup"
        internal const val RESTORE_FOLDER = "restore"
        internal const val TAG = "BackupDataModel"
        /**
         * initDriveService reads this preference key; when it is missing, Drive's default root URL
         * is used.
         */
        const val DRIVE_ROOT_URL_SETTING = "drive_root_url"
    }
    
}
