package app.label.events;

/**
 * Events a label editor reports as the user edits its text.
 */
public interface LabelEditCallbacks {
    /** Sent when the delete icon is tapped while the label is being edited. */
    void onEditStarted();
    void onTextSubmitted(String name);
    void onEditCanceled();
}
