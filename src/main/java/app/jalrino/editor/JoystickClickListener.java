package app.jalrino.editor;

import app.ui.jalrino.controllers.Controls;

/**
 * Listener for joystick clicks, holding the editor fragment it acts on.
 */
public final class JoystickClickListener implements Controls {
    public final JalrinoEditorFragment fragment;

    public JoystickClickListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }
}
