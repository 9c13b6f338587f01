package app.label.events;

/**
 * Events a label editor reports as the user edits its text.
 */
public interface LabelEditCallbacks {
    void onEditStarted();
    void onTextSubmitted(String name);
    void onEditCanceled();
}
