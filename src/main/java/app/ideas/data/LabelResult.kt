package app.ideas.data

/**
 * Outcome of one operation: the label name, the operation, and an error or null.
 */
class LabelResult<T>(
    val value: T,
    val state: LabelOperation,
    val error: LabelError?
)
