/*
 * Converts ideas to and from a zip archive that holds one JSON model file plus the idea's audio
 * file under its bare name. Export writes the JSON and audio into a scratch folder inside the
 * destination, zips that folder into name.songnote and removes it. Import unzips into a scratch
 * folder, validates and parses the single JSON file, and copies the audio into the app files
 * directory under the idea id. saveImportedIdea takes such an imported idea, moves its audio into
 * the app audio folder and persists it through the repository.
 */
package app.idea.transfer

import android.content.Context
import android.net.Uri
import android.util.Log
import app.ideas.data.IdeaRepository
import app.ideas.data.LabelRepository
import app.bravevel.support.json.adapters.UtcDateTypeAdapter
import app.main.core.files.FileUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welbeto.songnote.datamodel.shareable.exceptions.BadFormatException
import com.welbeto.songnote.datamodel.shareable.exceptions.IdeaWriteException
import com.welbeto.songnote.datamodel.shareable.exceptions.UnsupportedVersionException
import com.welbeto.songnote.model.Idea
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.UUID
import kotlin.io.NoSuchFileException
import org.json.JSONException
import org.json.JSONObject
import util.io.zip.ZipUtils

/**
 * Format to write an idea as a shareable file, using the songnote model.
 */
class ShareableIdeaFormat(
    val ideaDataModel: IdeaRepository,
    val labelDataModel: LabelRepository
) : IdeaFileFormat {

    /**
     * Name of this format; the archive extension written by exportArchive matches it.
     */
    override fun getFormatName(): String {
        return "songnote"
    }

    /**
     * Requires exactly one .json entry in the archive, with a version no higher than Idea.VERSION.
     * When the audio was copied, the returned idea's audioPath is absolute; otherwise it keeps the
     * archive-relative name.
     */
    @Throws(BadFormatException::class, UnsupportedVersionException::class, IOException::class, JSONException::class)
    override fun importFromFile(inputFile: File, appFilesDir: File, context: Context): Idea {
        Log.d("Import Idea", "file = ${inputFile.absolutePath}")
        val tmpIdeaFolder = File(appFilesDir, ".tmp_shareable")
        try {
            // Create folder where the shareable idea will be extracted
            FileUtils.createAppFolders(context)
            // A folder left over from an earlier run is cleared so its stale entries can't be
            // picked up as the JSON file.
            if (tmpIdeaFolder.exists()) {
                tmpIdeaFolder.deleteRecursively()
            }
            tmpIdeaFolder.mkdirs()

            ZipUtils.unzip(inputFile, tmpIdeaFolder)
            tmpIdeaFolder.list()

            // Only one match is accepted: zero means the file is not this format, and two or more
            // leave it unclear which idea to read.
            val jsonFiles: Array<String> = tmpIdeaFolder.list(JsonFilter)

            if (jsonFiles.isEmpty()) {
                throw BadFormatException("File has wrong format")
            }
            if (jsonFiles.size > 1) {
                throw BadFormatException("Multiple json files are not supported")
            }

            val jsonFile = File(tmpIdeaFolder, jsonFiles[0])

            // Read Json
            val gsonBuilder = buildGson()
            // setVersion makes Gson skip fields annotated with a @Since version above
            // Idea.VERSION.
            gsonBuilder.setVersion(Idea.VERSION.toDouble())
            gsonBuilder.enableComplexMapKeySerialization()
            val gson = gsonBuilder.create()
            // If version > base, we can't import
            val jsonString = jsonFile.readText()
            val jsonObject = JSONObject(jsonString)
            // The version is read with org.json before the full Gson parse, so a newer file is
            // rejected before it is mapped. Example: if Idea.VERSION were 5, files with version 5
            // or lower pass and version 6 throws UnsupportedVersionException.
            if (!jsonObject.has("version")) {
                throw BadFormatException("The json file does not contain 'version' field")
            }
            val version = jsonObject.getInt("version")
            if (version > Idea.VERSION) {
                throw UnsupportedVersionException(
                    "The idea file was written on version " +
                            "$version and the current version is ${Idea.VERSION}"
                )
            }
            // Json seems to be ok to import
            val jsonStr = jsonFile.readText()
            Log.d("JSON", jsonStr)
            val idea = gson.fromJson(jsonStr, Idea::class.java)
            // The id later becomes a file name in appFilesDir, so it is checked before any file is
            // created from it.
            if (!isPlainFileName(idea.id)) {
                throw BadFormatException("The idea id is not a valid file name")
            }

            if (idea.audioPath.isNotEmpty()) {
                val audioFile = File(tmpIdeaFolder, idea.audioPath)
                // Rejects archive-relative paths such as ../x that resolve outside the scratch
                // folder, before anything is read from them.
                if (!isInsideDirectory(tmpIdeaFolder, audioFile)) {
                    throw BadFormatException("The audio path points outside of the idea file")
                }
                if (audioFile.exists()) {
                    // The audio is copied out because the finally block deletes the scratch
                    // folder; the copy sits directly in appFilesDir and is named after the id.
                    val newAudioFile = File(appFilesDir, idea.id)
                    // copyTo without overwrite fails when the target exists, so a file left by an
                    // earlier import of the same id is removed first.
                    if (newAudioFile.exists()) {
                        newAudioFile.delete()
                    }

                    // A missing source is logged and reported but is not fatal; audioPath then
                    // keeps the archive-relative name.
                    try {
                        audioFile.copyTo(newAudioFile)
                        idea.audioPath = newAudioFile.absolutePath
                    } catch (e: NoSuchFileException) {
                        Log.d(
                            "ImportIdea",
                            "Ignoring NoSuchFileException while trying to copy the audio file"
                        )
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
            return idea
        } finally {
            // Runs on success and on every exception, so the scratch folder is removed on both
            // paths while the audio copied into appFilesDir stays.
            if (tmpIdeaFolder.exists()) {
                tmpIdeaFolder.deleteRecursively()
            }
        }
    }

    /**
     * Copies the content behind inputUri into appFilesDir/tmp_idea_file and imports that copy
     * through importFromFile; the temporary copy is deleted afterwards either way.
     */
    @Throws(BadFormatException::class, UnsupportedVersionException::class, IOException::class, JSONException::class)
    override fun importFromUri(inputUri: Uri, appFilesDir: File, context: Context): Idea {
        val fd = File(appFilesDir, "tmp_idea_file")
        try {
            FileUtils.createAppFolders(context)
            if (fd.exists()) {
                fd.delete()
            }
            fd.createNewFile()

            val inputStream = context.contentResolver.openInputStream(inputUri)
            val inputFileOutputStream = FileOutputStream(fd)
            val buf = ByteArray(1024)
            // A null stream from the resolver gives len 0 and leaves the temporary file empty;
            // read returns -1 at end of stream, which also ends the loop.
            var len = inputStream?.read(buf) ?: 0
            while (len > 0) {
                inputFileOutputStream.write(buf, 0, len)
                len = inputStream?.read(buf) ?: 0
            }
            inputStream?.close()
            inputFileOutputStream.close()
            return importFromFile(fd, appFilesDir, context)
        } finally {
            if (fd.exists()) {
                fd.delete()
            }
        }
    }

    /**
     * Names the archive after the idea id, giving <id>.songnote.
     */
    override fun exportToDirectory(idea: Idea, dstDirectory: File, context: Context): File {
        return exportArchive(idea.id, idea, dstDirectory, context)
    }

    /**
     * Any existing archive with this name is replaced. On any throwable, both the scratch folder
     * and a partial archive are removed, and the error is reported and rethrown.
     */
    override fun exportArchive(
        name: String,
        idea: Idea,
        dstDirectory: File,
        context: Context
    ): File {
        val tmpFd = File(dstDirectory, ".tmp_shareable")
        val exportedFile = File(dstDirectory, name + ".songnote")
        try {
            FileUtils.createAppFolders(context)
            if (exportedFile.exists()) {
                exportedFile.delete()
            }
            if (tmpFd.exists()) {
                tmpFd.deleteRecursively()
            }
            tmpFd.mkdirs()

            // audioPath and jalrinoPath are overwritten on the passed idea itself, so the
            // caller's object changes.
            idea.loadJalrino()
            // The File is taken before audioPath is cut down to its name, so the real audio can
            // still be found and copied below.
            val audioFd = File(idea.audioPath)
            // Store only the audio file name
            idea.jalrinoPath = ""
            // Import resolves this name against its own scratch folder, which is why only the bare
            // name is stored.
            idea.audioPath = audioFd.name

            idea.version = Idea.VERSION
            // Stamps the nested jalrino model with version 3; this step is skipped when jalrino is
            // still null after loading.
            idea.jalrino?.version = 3

            val gson = buildGson()

            // Store the idea model
            val jsonStr = gson.create().toJson(idea)
            Log.d("JSON", jsonStr.toString())
            val jsonFd = File(tmpFd, "${idea.id}.json")
            // createNewFile returns false if the file already exists, and the export is then
            // aborted through the catch block.
            if (jsonFd.createNewFile()) {
                jsonFd.writeText(jsonStr)
            } else {
                throw IdeaWriteException("Idea could not be saved as file")
            }

            // Without an audio file the archive holds only the JSON; importFromFile then finds no
            // audio at the stored name and skips the copy.
            if (audioFd.exists()) {
                Log.d("ExportToFile", "Audio exists, will copy it")

                try {
                    audioFd.copyTo(File(tmpFd, audioFd.name))
                } catch (e: NoSuchFileException) {
                    Log.d(
                        "ExportToFile",
                        "Ignoring NoSuchFileException while trying to copy the audio file"
                    )
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            ZipUtils.zip(tmpFd, exportedFile)
            tmpFd.deleteRecursively()
        } catch (e: Throwable) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            if (tmpFd.exists()) {
                tmpFd.deleteRecursively()
            }
            if (exportedFile.exists()) {
                exportedFile.delete()
            }
            throw e
        }

        return exportedFile
    }

    /**
     * Import and export share this adapter so dates round-trip in UTC.
     */
    private fun buildGson(): GsonBuilder {
        // Gson builder that writes dates in UTC
        return GsonBuilder().registerTypeAdapter(Date::class.java, UtcDateTypeAdapter())
    }

    /**
     * Accepts only a single path component. Examples: abc-123 passes, while "..", an empty name
     * and a/b fail; where the separator is a backslash, that character fails too. The final
     * File(name).name check rejects any name that is not its own last component.
     */
    private fun isPlainFileName(name: String): Boolean {
        return name.isNotEmpty() && name != "." && name != ".." &&
                name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0 &&
                File(name).name == name
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The appended
     * separator keeps /x/.tmp_shareable2/a from matching the base /x/.tmp_shareable, and it also
     * makes the base itself count as outside.
     */
    private fun isInsideDirectory(base: File, child: File): Boolean {
        val basePath = base.canonicalPath
        val childPath = child.canonicalPath
        return childPath.startsWith(basePath + File.separator)
    }

    /**
     * Renames the audio at audioPath into the app audio folder under the final id and rewrites
     * both paths before calling saveIdea. Returns true only when saveIdea succeeds; every
     * throwable is reported and gives false.
     */
    override fun saveImportedIdea(idea: Idea, saveAsNew: Boolean, context: Context): Boolean {
        try {
            Log.d("Save imported idea", "Save imported idea")
            var id = idea.id
            if (saveAsNew) {
                // Make sure there is no conflict
                Log.d("Save imported idea", "Save as new")
                // With saveAsNew, random UUIDs are drawn until none matches a stored idea.
                // Example: importing id a1 while a1 exists yields a new UUID; if a1 is free, the
                // loop never runs and the id stays a1.
                while (ideaDataModel.findIdeaById(id) != null) {
                    id = UUID.randomUUID().toString()
                }

                if (id != idea.id) {
                    // Modify the id of the idea
                    idea.id = id
                }
                Log.d("Save imported idea", "id = $id")
            }
            // The id, possibly replaced above, becomes the audio file name below, so it is
            // validated before any file is moved.
            if (!isPlainFileName(idea.id)) {
                throw BadFormatException("The idea id is not a valid file name")
            }
            Log.d("Save imported idea", "Create app folder")
            FileUtils.createAppFolders(context)
            // Audio file of the imported idea
            val audioFd = File(idea.audioPath)
            // Jalrino file
            val jalrinoFd = FileUtils.getJalrinoFile(context, idea)
            val appAudioDir =
                FileUtils.getAudioFolder(context)
            // An idea that was given a new UUID gets its audio at <audio folder>/<that UUID>, not
            // under the id it was imported with.
            val ideaAudioFd = File(appAudioDir, idea.id)
            Log.d("Save imported idea", "Renaming audio")
            audioFd.renameTo(ideaAudioFd)
            // Swap the audioPath to the correct value as seen by the app
            idea.audioPath = ideaAudioFd.absolutePath
            // Recreate the jalrinoPath
            idea.jalrinoPath = jalrinoFd.absolutePath

            if (ideaDataModel.saveIdea(idea, false)) {
                // If this action trigger an exception, then this will be caught
                Log.d("Save imported idea", "Saved idea")
                return true
            } else {
                Log.d("Save imported idea", "Error while saving idea")
                // A failed save deletes the moved audio so no orphan file stays in the audio
                // folder; the idea object keeps its rewritten paths.
                ideaAudioFd.delete()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return false
    }
}
