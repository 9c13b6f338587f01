/*
 * Exception with no cause, whose message getter always returns null.
 */
package com.welbeto.songnote.datamodel.shareable.exceptions

class IdeaLoadException : Exception() {
    override val message: String?
        get() = null
}
