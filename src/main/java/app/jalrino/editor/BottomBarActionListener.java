/*
 * Keeps a reference to the editor fragment for the bottom bar's action callback; it defines no
 * method besides its constructor.
 */
package app.jalrino.editor;

import com.welbeto.songnote.components.jalrino.controllers.BottomBar;

public final class BottomBarActionListener implements BottomBar.BottomBarActionListener {
    public final JalrinoEditorFragment fragment;

    public BottomBarActionListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }

}
