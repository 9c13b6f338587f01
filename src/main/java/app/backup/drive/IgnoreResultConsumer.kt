package app.backup.drive

import io.reactivex.functions.Consumer

/**
 * A consumer that ignores the input.
 *
 * @param model The [BackupDataModel] instance to which this consumer belongs.
 */
class IgnoreResultConsumer(@Suppress("UNUSED_PARAMETER") model: BackupDataModel) : Consumer<Any> {
    /**
     * The result is dropped on purpose; the model is accepted only so the constructor matches the
     * other consumers.
     */
    override fun accept(any: Any) {
        // Ignore
    }
}
