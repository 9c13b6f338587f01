/*
 * Contract for moving ideas between files and the app's model: importing from a file or a content
 * URI, exporting to a directory or to a named archive, and persisting an idea that was imported.
 */
package app.idea.transfer

import android.content.Context
import android.net.Uri
import com.welbeto.songnote.datamodel.shareable.exceptions.BadFormatException
import com.welbeto.songnote.datamodel.shareable.exceptions.UnsupportedVersionException
import com.welbeto.songnote.model.Idea
import org.json.JSONException
import java.io.File
import java.io.IOException

interface IdeaFileFormat {

    fun getFormatName(): String

    /**
     * Both import methods may throw for a malformed file, an unsupported newer version, or an I/O
     * or JSON error.
     */
    @Throws(BadFormatException::class, UnsupportedVersionException::class, IOException::class, JSONException::class)
    fun importFromFile(inputFile: File, appFilesDir: File, context: Context): Idea

    @Throws(BadFormatException::class, UnsupportedVersionException::class, IOException::class, JSONException::class)
    fun importFromUri(inputUri: Uri, appFilesDir: File, context: Context): Idea

    fun exportToDirectory(idea: Idea, dstDirectory: File, context: Context): File
    fun exportArchive(name: String, idea: Idea, dstDirectory: File, context: Context): File
    fun saveImportedIdea(ideaToSave: Idea, shouldOverridePhysicalFiles: Boolean, context: Context): Boolean
}
