/*
 * Loads an existing idea by id or imports one from a shared file URI, and keeps the result in
 * currentIdea. Later loads with the same id return that cached idea instead of querying the
 * repository again.
 */
package app.idea.importer

import android.content.Context
import android.content.Intent
import app.ideas.data.IdeaRepository
import app.idea.transfer.IdeaFileFormat
import app.main.core.files.FileUtils
import com.welbeto.songnote.datamodel.shareable.exceptions.BadFormatException
import com.welbeto.songnote.datamodel.shareable.exceptions.UnsupportedVersionException
import com.welbeto.songnote.model.Idea
import org.json.JSONException
import java.io.File
import java.io.IOException

class IdeaImporter(
    @JvmField val ideaRepository: IdeaRepository,
    @JvmField val shareableRepository: IdeaFileFormat,
) {
    @JvmField var currentIdea: Idea? = null

    /**
     * Returns the cached idea when its id equals ideaId, otherwise the repository lookup. A null
     * id or a null lookup result yields a new Idea(), which is then cached too.
     */
    fun loadIdea(ideaId: String?): Idea {
        val idea = if (currentIdea?.id == ideaId) {
            currentIdea
        } else {
            ideaId?.let {
                ideaRepository.findIdeaById(it)
            }
        } ?: Idea()
        currentIdea = idea

        return idea
    }

    @Throws(BadFormatException::class, UnsupportedVersionException::class, IOException::class, JSONException::class)
    fun importIdea(
        intent: Intent,
        context: Context,
    ): Idea {
        // The intent must carry a data URI, otherwise the !! throws a NullPointerException.
        val uri = intent.data!!
        val tmpFolder = FileUtils.getTempDir()
        val idea = shareableRepository.importFromUri(uri, tmpFolder, context)

        // Moves the imported audio to tmp_received_audio in the same folder, deleting any earlier
        // file of that name first. audioPath is set to the new name whatever renameTo returns.
        val renamedAudio = File(idea.audioPath).run {
            File(this.parent, "tmp_received_audio")
                .also {
                    if (it.exists()) {
                        it.delete()
                    }
                    this.renameTo(it)
                }
        }
        idea.audioPath = renamedAudio.absolutePath
        // Imported ideas start with no labels and are not marked as favorite.
        idea.labels.clear()
        idea.favorite = false

        currentIdea = idea

        return idea
    }
}
