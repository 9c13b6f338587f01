/*
 * Accepts a name only when it ends with the format name given by the IdeaFileFormat; the directory
 * argument is ignored.
 */
package app.backup.drive

import app.idea.transfer.IdeaFileFormat
import java.io.File
import java.io.FilenameFilter

class IdeaFileFilter(private val shareableIdeaDataModel: IdeaFileFormat) : FilenameFilter {
    override fun accept(dir: File?, name: String): Boolean {
        return name.endsWith(shareableIdeaDataModel.getFormatName())
    }
}
