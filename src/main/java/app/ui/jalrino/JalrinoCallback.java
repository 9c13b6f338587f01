package app.ui.jalrino;

/**
 * Told when the cursor of the notes view moves to another column or string.
 */
public interface JalrinoCallback {
    void onColumnChange(int oldColumn, int newColumn);

    void onStringChange(int newString);
}
