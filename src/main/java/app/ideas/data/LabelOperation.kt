package app.ideas.data

/**
 * The operations that can be done with labels.
 */
enum class LabelOperation {
    /**
     * CREATE, UPDATE and DELETE are published by the data model; READ is not.
     */
    CREATE,
    READ,
    UPDATE,
    DELETE
}
