package app.resources;

/**
 * The app's cache directory, set when the application starts; the temp folder lies in it.
 */
public final class DefaultValues {

    public static String cacheDirectoryPath = "";

}
