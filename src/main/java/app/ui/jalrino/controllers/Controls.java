package app.ui.jalrino.controllers;

/**
 * Told when a cursor movement button is clicked.
 */
public interface Controls {

    enum Direction {
        LEFT, UP, RIGHT, DOWN
    }

    void onJoystickClick(Direction direction);
}
