/*
 * Reasons a label operation can fail; toErrorCode maps each to a message.
 */
package app.ideas.data

enum class LabelError {
    DATABASE,
    UNIQUE_ENTRY,
    BLANK,
    EXCEEDED_ENTRY_SIZE,
    CONNECTION,
    GENERIC,
    NOT_FOUND
}
