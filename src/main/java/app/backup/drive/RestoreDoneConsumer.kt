/*
 * Does nothing, because the Void restore stream never emits items; success is handled through
 * completion instead.
 */
package app.backup.drive

import io.reactivex.functions.Consumer

class RestoreDoneConsumer(private val model: BackupDataModel) : Consumer<Void> {
    override fun accept(t: Void?) {
        // do nothing
    }

}
