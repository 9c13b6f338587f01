/*
 * Holds the backup screen's state: progress flags, the selected backup, the restore mode and the
 * latest backup and restore events. The init block subscribes to both subjects on the Android main
 * thread and caches the newest value of each in lastState and latestDataState. deleteAllData
 * removes all ideas, all labels and the app's three data folders.
 */
package app.ui.backup

import android.content.Context
import android.util.Log
import app.backup.drive.BackupDataModel
import app.main.core.files.FileUtils
import com.welbeto.songnote.model.Backup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.io.File

class BackupViewModel(val backupDataModel: BackupDataModel) {

  var isLoading = false
  var isRestoring = false
  var isSending = false
  var isFinished = false
  var lastState: BackupStateChange? = null
  var hasError = false
  var latestDataState: BackupDataModel.RestoreStateChange? = null
  var isRestoreEnabled = false
  var isDeleteEnabled = false
  var selectedBackup: Backup? = null
  /**
   * A PublishSubject replays nothing, so a subscriber added later sees only later events;
   * lastState holds the most recent event seen.
   */
  val stateSubject = PublishSubject.create<BackupStateChange>()
  /**
   * This is the data model's own subject, so restore events are emitted by BackupDataModel rather
   * than by this class.
   */
  val dataSubject = backupDataModel.stateSubject
  var mergeMode = BackupDataModel.RestoreStrategy.MERGE
  var initialized = false

  init {
    initialized = true
    stateSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { t -> lastState = t },
            Consumer<Throwable> { error -> error.printStackTrace() },
            Action {},
            Consumer {})
    dataSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { t -> latestDataState = t },
            Consumer<Throwable> { error -> error.printStackTrace() },
            Action {},
            Consumer {})
  }

  fun deleteAllData(context: Context) {
    backupDataModel.ideaDataModel.deleteAllIdeas()
    Log.d("BackupDataModel", "Deleted all the ideas from the database")
    backupDataModel.labelDataModel.deleteAllLabels()
    Log.d("BackupDataModel", "Deleted all the labels from the database")
    // Database rows are removed before any files, so if a later step throws, the ideas and labels
    // are already gone.
    val audioFolder: File = FileUtils.getAudioFolder(context)
    audioFolder.deleteRecursively()
    val jalrinoFolder: File = FileUtils.getJalrinoFolder(context)
    jalrinoFolder.deleteRecursively()
    val legacyAppFolder: File = FileUtils.getLegacyAppFolder(context)
    if (legacyAppFolder.exists()) {
      legacyAppFolder.deleteRecursively()
    }
  }

  enum class BackupState {
    PREPARING,
    SENDING,
    DONE
  }

  data class BackupStateChange(val state: BackupState, val error: Throwable? = null)
}
