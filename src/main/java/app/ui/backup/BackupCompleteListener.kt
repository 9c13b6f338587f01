/*
 * When a Task completes, whether it succeeded or failed, this calls updateSignInState with null on
 * the activity and ignores the task's result.
 */
package app.ui.backup

import com.welbeto.songnote.ui.backupAndRestore.BackupAndRestoreActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class BackupCompleteListener(val activity: BackupAndRestoreActivity) : OnCompleteListener<Void> {
  override fun onComplete(task: Task<Void>) {
    activity.updateSignInState(null)
  }
}
