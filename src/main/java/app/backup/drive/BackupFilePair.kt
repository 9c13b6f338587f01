package app.backup.drive

import java.io.File

/**
 * The files used when restoring a backup.
 *
 * @param restoreFile The file to be restored.
 * @param localBackup The file to be used in case the recovery is needed.
 */
data class BackupFilePair(val restoreFile: File, val localBackup: File)
