/*
 * Exception whose required, non-null cause is passed straight to Exception.
 */
package com.welbeto.songnote.datamodel.backup.strategy.exceptions

class RestoreException(
    override val cause: Throwable
): Exception(cause)
