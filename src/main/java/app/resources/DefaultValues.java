package app.resources;

/**
 * Holds a single mutable text default shared across the whole process.
 */
public final class DefaultValues {

    public static String defaultText = "";

}
