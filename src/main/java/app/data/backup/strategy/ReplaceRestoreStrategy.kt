package app.data.backup.strategy

import android.content.Context
import android.util.Log
import app.ideas.data.IdeaRepository
import app.ideas.data.LabelRepository
import app.backup.drive.IdeaFileFilter
import app.idea.transfer.IdeaFileFormat
import app.main.core.files.FileUtils
import com.welbeto.songnote.datamodel.backup.strategy.exceptions.BackupLoadException
import com.welbeto.songnote.datamodel.backup.strategy.exceptions.ClearIdeasAndLabelsException
import com.welbeto.songnote.datamodel.backup.strategy.exceptions.RestoreException
import java.io.File
import util.io.zip.ZipUtils

/**
 * A strategy to replace all local ideas and labels by the one from the backup.
 */
class ReplaceRestoreStrategy(
        private val ideaDataModel: IdeaRepository,
        private val labelDataModel: LabelRepository,
        private val shareableIdeaDataModel: IdeaFileFormat
) : RestoreStrategy {
    override fun restore(backupToRestore: File, context: Context) {

        Log.d("Replace Strategy", "Restore using replace strategy")

        val unpackedDir = try {
            // Extract the zip to the "ideas" folder next to the backup file
            val unpackedBackupPath = File(
                    backupToRestore.parentFile,
                    "ideas"
            )
            // Remove the directory if it already exists
            if (unpackedBackupPath.exists()) {
                unpackedBackupPath.deleteRecursively()
            }
            unpackedBackupPath.mkdirs()
            ZipUtils.unzip(backupToRestore, unpackedBackupPath)
            Log.d("Backup File Handler", "Unpacked backup")
            unpackedBackupPath
        } catch (throwable: Throwable) {
            throw BackupLoadException(throwable)
        }

        val ideaFiles = try {
            // Retrieve the idea files from the downloaded backup and import them
            unpackedDir.listFiles(IdeaFileFilter(shareableIdeaDataModel))
        } catch (throwable: Throwable) {
            throw BackupLoadException(throwable)
        }

        Log.d("Replace Strategy", "Number of ideas to restore = ${ideaFiles.size}")

        try {
            // Getting the ideas from the backup
            val ideasToRestore = ideaFiles.map {
                // All files are imported before local data is cleared, so a bad backup leaves the
                // local data as it was.
                shareableIdeaDataModel.importFromFile(it, unpackedDir, context = context)
            }

            // If everything went ok, then remove all local ideas
            try {
                // From here on a failure leaves the app partly or fully empty, because the clear
                // is not reversible.
                clearLocalData(context)
            } catch (throwable: Throwable) {
                // Wrapped so that a failure while clearing can be told apart from a failure while
                // saving; the outer catch still wraps it again in RestoreException.
                throw ClearIdeasAndLabelsException(throwable)
            }

            // Restore the ideas
            ideasToRestore.forEach {
                val restoreWasSuccessful = shareableIdeaDataModel.saveImportedIdea(
                    ideaToSave = it,
                    shouldOverridePhysicalFiles = false,
                    context = context
                )
                // A failed save stops the remaining ideas, leaving only those saved before it.
                if (!restoreWasSuccessful) {
                    throw Error("Failed to save imported idea")
                }
            }
        } catch (throwable: Throwable) {
            throw RestoreException(throwable)
        }
    }

    /**
     * Completely clear all application's data.
     *
     * Delete all ideas, labels and their files. Everything will be lost after the execution of
     * this method.
     */
    fun clearLocalData(context: Context) {
        // Remove all ideas from the database
        ideaDataModel.deleteAllIdeas()
        // Remove the labels
        labelDataModel.deleteAllLabels()
        // Delete the files
        FileUtils.getAudioFolder(context).deleteRecursively()
        // Idea files live outside the database, so the folders must be deleted too, or stale audio
        // and jalrino files would remain next to the restored ones.
        FileUtils.getJalrinoFolder(context).deleteRecursively()
        FileUtils.getLegacyAppFolder(context).deleteRecursively()
    }
}
