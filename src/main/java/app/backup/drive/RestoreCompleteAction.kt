package app.backup.drive

import io.reactivex.functions.Action

/**
 * Action done when a restoration completes.
 *
 * @param model The [BackupDataModel] instance that dispatched the restore.
 */
class RestoreCompleteAction(private val model: BackupDataModel) : Action {
    /**
     * Both folders are deleted before DONE is published, so observers never see DONE while
     * temporary restore data still exists.
     */
    override fun run() {
        model.deleteBackupFolder()
        model.deleteRestoreFolder()
        model.stateSubject.onNext(
            BackupDataModel.RestoreStateChange(
                state = BackupDataModel.RestoreState.DONE,
                error = null
            )
        )
    }
}
