/*
 * Keeps a reference to the editor fragment for the bottom bar's close callback; it defines no
 * method besides its constructor.
 */
package app.jalrino.editor;

import com.welbeto.songnote.components.jalrino.controllers.BottomBar;

public final class BendBarCloseListener implements BottomBar.BottomBarCloseListener {
    public final JalrinoEditorFragment fragment;

    public BendBarCloseListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }
}
