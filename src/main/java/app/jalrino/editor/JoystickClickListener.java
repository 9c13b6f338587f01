/*
 * Moves the fragment's cursor one column or string per joystick direction, then scrolls to it. The
 * view's cursor callback then updates the fragment's fretPending and bottom bar.
 */
package app.jalrino.editor;

import app.ui.jalrino.controllers.Controls;

import com.welbeto.songnote.components.jalrino.JalrinoNotesView;

public final class JoystickClickListener implements Controls {
    public final JalrinoEditorFragment fragment;

    public JoystickClickListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onJoystickClick(Direction direction) {
        JalrinoNotesView.Cursor cursor = fragment.cursor;
        // String 0 is the top line; moves out of the notation are ignored by the cursor.
        if (direction == Direction.LEFT) {
            cursor.moveToColumn(cursor.column - 1);
        } else if (direction == Direction.RIGHT) {
            cursor.moveToColumn(cursor.column + 1);
        } else if (direction == Direction.UP) {
            cursor.moveToString(cursor.string - 1);
        } else {
            cursor.moveToString(cursor.string + 1);
        }
        // Scrolls after every press, even when the cursor did not move.
        fragment.scrollToCursor();
    }
}
