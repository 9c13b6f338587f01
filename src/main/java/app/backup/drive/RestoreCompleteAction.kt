package app.backup.drive

/**
 * Action done when a restoration completes.
 *
 * @param model The [BackupDataModel] instance that dispatched the restore.
 */
class RestoreCompleteAction(private val model: BackupDataModel) : l.b.n.a {
    /**
     * Both folders are deleted before DONE is published, so observers never see DONE while
     * temporary restore data still exists.
     */
    override fun run() {
        model.deleteBackupFolder()
        model.deleteRestoreFolder()
        model.stateSubject.b(
            BackupDataModel.RestoreStateChange(
                state = BackupDataModel.RestoreState.DONE,
                backupInfo = null
            )
        )
    }
}
