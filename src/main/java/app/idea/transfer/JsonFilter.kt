package app.idea.transfer

import java.io.File
import java.io.FilenameFilter

/**
 * File filter for .json files.
 */
internal object JsonFilter : FilenameFilter {
    /**
     * The match is case-sensitive, so a file ending in ".JSON" is rejected.
     */
    override fun accept(dir: File, name: String): Boolean {
        return name.endsWith(".json")
    }
}
