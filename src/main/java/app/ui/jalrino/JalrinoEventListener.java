package app.ui.jalrino;

/**
 * Told when the cursor moves to another guide; guideTop is that guide's top in the notes view.
 */
public interface JalrinoEventListener {
    void onGuideChange(int guideTop);
}
