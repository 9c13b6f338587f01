package app.ui.jalrino;

/**
 * Marker interface with no methods.
 */
public interface JalrinoCallback {
}
