package app.ui.jalrino.controllers;

/**
 * Holds the cursor movement directions.
 */
public interface Controls {

    enum Direction {
        LEFT, UP, RIGHT, DOWN
    }
}
