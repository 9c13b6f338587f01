/*
 * Handles a tap on a backup entry: if isNoRestoreDialogShowing returns true, it stores the backup
 * as the view model's selection and then calls requestStoragePermission.
 */
package app.ui.backup

import android.util.Log
import com.welbeto.songnote.model.Backup
import com.welbeto.songnote.ui.backupAndRestore.BackupAndRestoreActivity

class BackupClickHandler(val activity: BackupAndRestoreActivity) : Function1<Backup, Unit> {
  override fun invoke(backup: Backup) {
    Log.d("BACKUP_RESTORE_ACTIVITY", "Clicked on backup $backup")
    if (activity.isNoRestoreDialogShowing()) {
      activity.viewModel.selectedBackup = backup
      activity.requestStoragePermission()
    }
  }
}
