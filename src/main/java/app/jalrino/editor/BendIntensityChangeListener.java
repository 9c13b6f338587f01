package app.jalrino.editor;

import com.welbeto.songnote.components.jalrino.controllers.BendIntensityBar;

/**
 * Listener for bend intensity changes, holding the editor fragment it acts on.
 */
public final class BendIntensityChangeListener implements BendIntensityBar.BendIntensityListener {
    public final JalrinoEditorFragment fragment;

    public BendIntensityChangeListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }
}
