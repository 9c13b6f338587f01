/*
 * Prepares a backup run. Calling start() creates the ideas folder, collects the id of each idea in
 * the repository, names the zip, and hands all of these to BackupFileEmitter inside a Flowable.
 * That work runs when start() is called, not on subscription. Anything it throws is caught and
 * passed to ErrorFileEmitter, so the caller always gets a Flowable back.
 */
package app.backup.drive

import android.content.Context
import app.ideas.data.IdeaRepository
import app.idea.transfer.IdeaFileFormat
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.io.File

/**
 * Makes a backup of all the ideas: each idea exported into backupFolder/ideas, then zipped into a
 * timestamped file beside that folder.
 */
class BackupFileObservable(
    private val backupFolder: File,
    private val ideaDataModel: IdeaRepository,
    private val shareableIdeaDataModel: IdeaFileFormat,
    private val context: Context
) {
    fun start(): Flowable<File> {
        return try {
            val ideasFolder = File(backupFolder, "ideas")
            ideasFolder.mkdirs()
            val ideaIds = ideaDataModel.listIdeas().map { it.id }
            // Each run names its zip from the moment start() is called.
            val backupFile = File(backupFolder, "backup_${BackupTimestamp.currentTimestamp()}.zip")
            // MISSING applies no buffering or dropping, so downstream must keep up with whatever
            // the emitter sends.
            Flowable.create(
                BackupFileEmitter(ideaIds, context, shareableIdeaDataModel, ideaDataModel, ideasFolder, backupFile),
                BackpressureStrategy.MISSING
            )
        } catch (error: Throwable) {
            Flowable.create(ErrorFileEmitter(error), BackpressureStrategy.MISSING)
        }
    }
}
