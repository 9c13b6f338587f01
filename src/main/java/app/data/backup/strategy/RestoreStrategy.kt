package app.data.backup.strategy

import android.content.Context
import com.welbeto.songnote.datamodel.backup.strategy.exceptions.BackupLoadException
import com.welbeto.songnote.datamodel.backup.strategy.exceptions.RestoreException
import java.io.File

/**
 * A strategy to restore a backup file, providing different ways that data will be merged with
 * the local data.
 */
interface RestoreStrategy {
    /** Restore from the file [backupToRestore] to the application instance that owns [context]. */
    @Throws(BackupLoadException::class, RestoreException::class)
    fun restore(backupToRestore: File, context: Context)
}
