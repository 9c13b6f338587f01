package app.backup.drive

import android.content.Context
import android.util.Log
import app.ideas.data.IdeaRepository
import app.idea.transfer.IdeaFileFormat
import com.welbeto.songnote.SongNoteApplication
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins
import io.realm.Realm
import java.io.File
import util.io.zip.ZipUtils

/**
 * Emitter that exports the ideas with the given ids to a folder and zips that folder into a
 * single backup file.
 *
 * @param ideaIds The id of the ideas to be written to the backup.
 * @param context The context from which context this method was called.
 * @param backupIdeasFolder The folder where the ideas are exported to.
 * @param backupFile The path and name of the backup file to create.
 */
class BackupFileEmitter(
        private val ideaIds: List<String>,
        private val context: Context,
        private val shareableIdeaDataModel: IdeaFileFormat,
        private val ideaDataModel: IdeaRepository,
        private val backupIdeasFolder: File,
        private val backupFile: File
) : FlowableOnSubscribe<File> {
    override fun subscribe(subscriber: FlowableEmitter<File>) {
        try {
            for (id in ideaIds) {
                Log.d("Backup File Handler", "Iterating on the list with id = $id")

                // A new database instance is opened for each idea and closed after export, or after
                // its failure, so none stays open across iterations.
                val realm = (context.applicationContext as SongNoteApplication).run {
                    Realm.getInstance(realmConfiguration)
                }
                try {
                    // A missing id throws here, and the catch below routes it to the subscriber
                    // as an error.
                    val idea = ideaDataModel.queryIdea(id, realm)!!
                    shareableIdeaDataModel.exportToDirectory(idea, backupIdeasFolder, context)
                } finally {
                    realm.close()
                }
            }
            // Add an empty file to the directory if it is empty so that it is known that there
            // are no ideas.
            val ideasToBackup = backupIdeasFolder.listFiles()
            // A backup with no ideas still needs a file in the folder, so that restoring it reads
            // as "no ideas" and not as a broken archive; e.g. an empty ideaIds list gives a zip
            // holding only "empty".
            if (ideasToBackup.size == 0) {
                File(backupIdeasFolder, "empty").createNewFile()
            }
            // Zip the contents of the directory
            ZipUtils.zip(backupIdeasFolder, backupFile)
            // The file is emitted only after zipping has finished, followed by completion; any
            // failure before this point emits no value.
            subscriber.onNext(backupFile)
            subscriber.onComplete()
        } catch (throwable: Throwable) {
            // If the subscriber no longer accepts the error, it is handed to the global error
            // handler, so it is not silently lost.
            if (!subscriber.tryOnError(throwable)) {
                RxJavaPlugins.onError(throwable)
            }
        }
    }
}
