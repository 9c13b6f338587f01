/*
 * Exception taking a required message string, also passed to Exception.
 */
package com.welbeto.songnote.datamodel.shareable.exceptions

class IdeaWriteException(override var message: String): Exception(message)
