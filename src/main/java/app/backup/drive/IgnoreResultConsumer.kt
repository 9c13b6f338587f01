package app.backup.drive

/**
 * A consumer that ignores the input.
 *
 * @param model The [BackupDataModel] instance to which this consumer belongs.
 */
class IgnoreResultConsumer(@Suppress("UNUSED_PARAMETER") model: BackupDataModel) : l.b.n.b_2<Any> {
    /**
     * The result is dropped on purpose; the model is accepted only so the constructor matches the
     * other consumers.
     */
    override fun g(any: Any?) {
        // Ignore
    }
}
