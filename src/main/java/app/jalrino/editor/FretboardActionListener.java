/*
 * Reads the fret under the fragment's cursor, applies the key as a digit, X, backspace or insert,
 * and may move the fragment's insertion column. State is shared with JalrinoEditorFragment through
 * its public fields. fretPending decides whether a digit extends the current fret or starts a new
 * one, and insertionColumn marks the column kept open for new notes. Every key first hides the
 * bend bar. Only keys other than insert clear fretPending and mark the jalrino dirty.
 */
package app.jalrino.editor;

import app.bravevel.support.SaveStateTracker;

import com.welbeto.songnote.components.jalrino.JalrinoNotesView;
import com.welbeto.songnote.components.jalrino.controllers.Fretboard;
import com.welbeto.songnote.model.JalrinoNotation;

import helpers.TablatureNotesEditor;

/**
 * Turns fretboard key presses into edits of the note under the cursor, then moves the insertion
 * column, marks the jalrino dirty and refreshes the view.
 */
public final class FretboardActionListener implements Fretboard.FretboardActionListener {
    public final JalrinoEditorFragment fragment;

    public FretboardActionListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFretboardAction(Fretboard.FretboardKey key, boolean newCursor) {
        Fretboard.FretboardKey backspace = Fretboard.FretboardKey.BACKSPACE;
        Fretboard.FretboardKey insert = Fretboard.FretboardKey.INSERT;
        // Closing the bend bar also clears the selected bend symbol, so a later intensity change
        // cannot overwrite this edit.
        fragment.hideBendBar();

        JalrinoNotesView.Cursor cursor = fragment.cursor;
        int column = cursor.column;
        int string = cursor.string;
        JalrinoNotation jalrino = fragment.jalrinoView.getJalrino().notes;
        JalrinoNotation.JalrinoElement element = fragment.jalrinoView.getJalrino().notes.get(
                column, string);
        // number is the fret that the next digit extends. An empty cell, NO_FRET, X_FRET or a
        // pending fret all count as 0, so the digit starts a fresh value.
        int number = 0;
        if (element != null) {
            number = element.getFret();
            if (number == JalrinoNotation.JalrinoElement.NO_FRET ||
                    number == JalrinoNotation.JalrinoElement.X_FRET ||
                    fragment.fretPending) {
                number = 0;
            }

            // Digit keys are refused when one more digit would go past MAX_FRET. For example, a
            // stored 5 becomes 50 after the shift and is checked against the limit. Backspace, X
            // and insert still work on such a fret. When no element exists, number stays 0 and
            // this check is skipped.
            if (number * 10 > JalrinoNotation.JalrinoElement.MAX_FRET && key != backspace && key != Fretboard.FretboardKey.FRET_X &&
                    key != insert) {
                return;
            }
        }

        switch (key) {
            case FRET_0:
                // Zero shifts the current value one place: 2 becomes 20, and a pending or empty
                // fret becomes 0.
                jalrino.setFret(column, string, number * 10);
                break;
            case FRET_1:
                // Digits 1 to 9 go through the shared helper with the current value, 10 and the
                // pressed digit.
                TablatureNotesEditor.appendFretDigit(number, 10, 1, jalrino, column,
                        string);
                break;
            case FRET_2:
                TablatureNotesEditor.appendFretDigit(number, 10, 2, jalrino, column,
                        string);
                break;
            case FRET_3:
                TablatureNotesEditor.appendFretDigit(number, 10, 3, jalrino, column,
                        string);
                break;
            case FRET_4:
                TablatureNotesEditor.appendFretDigit(number, 10, 4, jalrino, column,
                        string);
                break;
            case FRET_5:
                TablatureNotesEditor.appendFretDigit(number, 10, 5, jalrino, column,
                        string);
                break;
            case FRET_6:
                TablatureNotesEditor.appendFretDigit(number, 10, 6, jalrino, column,
                        string);
                break;
            case FRET_7:
                TablatureNotesEditor.appendFretDigit(number, 10, 7, jalrino, column,
                        string);
                break;
            case FRET_8:
                TablatureNotesEditor.appendFretDigit(number, 10, 8, jalrino, column,
                        string);
                break;
            case FRET_9:
                TablatureNotesEditor.appendFretDigit(number, 10, 9, jalrino, column,
                        string);
                break;
            case FRET_X:
                // X replaces any digits, and a following digit starts over because X_FRET reads as
                // 0 above.
                jalrino.setFret(column, string, JalrinoNotation.JalrinoElement.X_FRET);
                break;
            case BACKSPACE:
                // Backspace drops the last digit, for example 57 becomes 5; a single digit on an
                // existing element gets no fret.
                if (number > 9) {
                    jalrino.setFret(column, string, (int) Math.floor((double) number / 10));
                } else if (element != null) {
                    // This is reached only for an existing element, so backspace on an empty cell
                    // with number 0 edits nothing.
                    jalrino.setFret(column, string, JalrinoNotation.JalrinoElement.NO_FRET);
                }

                break;
            case INSERT:
                // While inserting, the insertion column moves to the cursor; otherwise it moves to
                // the end of the jalrino.
                if (fragment.fretboard.isInserting()) {
                    // moveInsertionColumn adds and removes columns in the notation, which is why
                    // the note under the cursor is read again below.
                    fragment.moveInsertionColumn(column);
                } else {
                    fragment.moveInsertionColumn(jalrino.getNumberOfColumns());
                }

                fragment.bottomBar.setNote(jalrino.get(fragment.cursor.column,
                        fragment.cursor.string));
                // After insert, the next digit starts a new fret instead of extending the old one.
                fragment.fretPending = true;
                break;
            default:
                break;
        }

        // After a digit or X in the insertion column, that column moves one step right. When not
        // inserting, this happens whenever the cursor sits on it. When inserting, it happens only
        // when that column is also the last one. For example, with the insertion column at 4, the
        // cursor on column 4 and no insert mode, pressing 3 writes the fret and moves the
        // insertion column to 5.
        if (key != backspace && key != insert && column == fragment.insertionColumn && (!fragment.fretboard.isInserting() || fragment.fretboard.isInserting() && column == jalrino.getNumberOfColumns() - 1)) {
            fragment.moveInsertionColumn(column + 1);
        }

        // Insert leaves the pending flag set and does not mark the jalrino dirty.
        if (key != insert) {
            fragment.fretPending = false;
            SaveStateTracker jalrinoChangeCallback = fragment.jalrinoChangeCallback;
            if (jalrinoChangeCallback != null) {
                jalrinoChangeCallback.setDirty(true);
            }
        }

        // The view is redrawn even for keys that changed nothing. Scrolling follows only when the
        // fretboard reports a new cursor.
        fragment.jalrinoView.notesView.refresh();
        if (newCursor) {
            fragment.scrollToCursor();
        }
    }
}
