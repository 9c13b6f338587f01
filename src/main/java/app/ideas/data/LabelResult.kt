/*
 * Outcome of one label operation; a null error means it succeeded.
 */
package app.ideas.data

class LabelResult<T>(
    @JvmField val value: T,
    @JvmField val state: LabelOperation,
    @JvmField val error: LabelError?
)
