package app.data.backup.strategy

import android.content.Context
import android.util.Log
import app.ideas.data.IdeaRepository
import app.ideas.data.LabelRepository
import app.backup.drive.IdeaFileFilter
import app.idea.transfer.IdeaFileFormat
import com.welbeto.songnote.datamodel.backup.strategy.exceptions.BackupLoadException
import com.welbeto.songnote.datamodel.backup.strategy.exceptions.RestoreException
import com.welbeto.songnote.model.Idea
import com.welbeto.songnote.model.Label
import io.realm.RealmList
import java.io.File
import util.io.zip.ZipUtils

/**
 * A strategy to merge ideas and labels from a backup.
 *
 * The merging is done as follows:
 *
 * - Ideas: Ideas are compared using their ids. An idea from the backup is saved only if there is
 * no local idea with the same id or if it has a later modification date than the local one.
 *
 * - Labels: If there is a local label with the same name, it is used. Otherwise, if there is a
 * local label with the same id, the name of the label with the latest modification date is kept.
 * If neither exists, the label from the backup is added.
 */
class MergeRestoreStrategy(
        private val ideaDataModel: IdeaRepository,
        private val labelDataModel: LabelRepository,
        private val shareableIdeaDataModel: IdeaFileFormat
) : RestoreStrategy {
    override fun restore(backupToRestore: File, context: Context) {

        Log.d("Merge Strategy", "Restore using merge strategy")

        val unpackedDir = try {
            // Extract the zip to the "ideas" folder next to the backup file
            val unpackedBackupPath = File(
                    backupToRestore.parentFile,
                    "ideas"
            )
            // Remove the directory if it already exists
            if (unpackedBackupPath.exists()) {
                // Clearing first stops files from an earlier extraction from being read as part of
                // this backup.
                unpackedBackupPath.deleteRecursively()
            }
            unpackedBackupPath.mkdirs()
            ZipUtils.unzip(backupToRestore, unpackedBackupPath)
            Log.d("Backup File Handler", "Unpacked backup")
            unpackedBackupPath
        } catch (throwable: Throwable) {
            // Unpacking and listing failures are reported as BackupLoadException, before any local
            // data is touched.
            throw BackupLoadException(throwable)
        }

        val ideaFiles = try {
            // Retrieve the idea files from the downloaded backup and import them
            unpackedDir.listFiles(IdeaFileFilter(shareableIdeaDataModel))
        } catch (throwable: Throwable) {
            throw BackupLoadException(throwable)
        }

        // listFiles may return null; the size read here would then throw outside the try blocks
        // and not be wrapped.
        Log.d("Merge Strategy", "Number of ideas to restore = ${ideaFiles.size}")

        try {
            // Getting the ideas from the backup
            val ideaToRestore = ideaFiles.map {
                // Every file is imported before any save, so a corrupt file aborts the restore
                // with nothing saved.
                shareableIdeaDataModel.importFromFile(it, unpackedDir, context = context)
            }

            // Keep only the ideas that are missing locally or newer than the local ones
            ideaToRestore
                    .filter {
                        val localIdea = ideaDataModel.findIdeaById(it.id)
                        // The modification dates are compared strictly, so an idea with equal
                        // dates keeps the local copy.
                        localIdea == null
                                || it.modificationDate > localIdea.modificationDate
                    }
                    .forEach { mergeIdea(it, context) }
        } catch (throwable: Throwable) {
            // Ideas saved before a failure stay saved; the merge is not rolled back.
            throw RestoreException(throwable)
        }
    }

    /**
     * Save an [idea] from the backup, merging its labels with the local ones.
     */
    fun mergeIdea(
            idea: Idea,
            context: Context
    ) {
        Log.d("Merge Strategy", "Idea ${idea.title} will be saved")
        Log.d("Merge Strategy", "Merging labels from idea ${idea.title}")
        // Keep the labels from the backup
        val originalLabels = idea.labels
        // Clear the labels of the idea
        idea.labels = RealmList<Label>()
        // The labels are rebuilt from local instances so that the saved idea refers to stored
        // labels and not to the copies in the backup.
        originalLabels.forEach { label ->
            Log.d("Merge Strategy", "Checking label ${label.name}")
            // Get the label from the local database
            val localLabelWithTheSameId = labelDataModel.findLabel(label.id)
            // Try to get the label by comparing names
            val localLabelWithTheSameName = labelDataModel.getLabelByName(label.name)
            // A match by name wins over a match by id, so two labels with the same name are never
            // created.
            if (localLabelWithTheSameName != null) {
                Log.d("Merge Strategy", "There is a local label with the same name")
                idea.labels.add(localLabelWithTheSameName)
            } else {
                Log.d("Merge Strategy", "There is NOT a local label with the same name")
                if (localLabelWithTheSameId != null) {
                    // There is a label with the same id
                    Log.d("Merge Strategy", "The label exists locally, checking the modification date")
                    // Compare modification dates
                    if (label.modificationDate > localLabelWithTheSameId.modificationDate) {
                        Log.d("Merge Strategy", "The local label is older than the label from the backup. Updating it from ${localLabelWithTheSameId.name} to ${label.name}")
                        // The name of the label must be the one from the backup
                        labelDataModel.renameLabel(localLabelWithTheSameId, label.name)
                        // The label is reloaded after the rename so that the idea refers to the
                        // stored, updated instance; if the lookup returns null, the label is
                        // dropped.
                        labelDataModel.findLabel(localLabelWithTheSameId.id)?.let { idea.labels.add(it) }
                    } else {
                        Log.d("Merge Strategy", "The local label is newer than the one from the backup")
                        idea.labels.add(localLabelWithTheSameId)
                    }
                } else {
                    // There is no local label with the same id or name, so the one from the
                    // backup is added
                    Log.d("Merge Strategy", "The label from the backup does not exist locally. Will add it")
                    labelDataModel.addLabel(label)
                    // The label is reloaded after adding it so that the idea refers to the stored
                    // instance.
                    labelDataModel.findLabel(label.id)?.let { idea.labels.add(it) }
                }
            }
        }
        Log.d("Merge Strategy", "Finished merging labels")
        // Save the modified idea
        val successful = shareableIdeaDataModel.saveImportedIdea(
                idea,
                shouldOverridePhysicalFiles = false,
                context = context)
        // A failed save is raised as Error, which restore wraps in RestoreException.
        if (!successful) {
            throw Error("Failed to save the imported idea")
        }
        Log.d("Merge Strategy", "Finished saving idea")
    }
}
