package helpers;

import com.welbeto.songnote.model.JalrinoNotation;

/**
 * Builds a fret number one typed digit at a time.
 */
public final class TablatureNotesEditor {

    private TablatureNotesEditor() {
    }

    /** Writes number * base + digit as the fret of the note; 5 then 2 gives 52. */
    public static boolean appendFretDigit(int number, int base, int digit, JalrinoNotation notes, int column, int string) {
        // Returns setFret's result as it is; any limit on the fret is applied by setFret.
        return notes.setFret(column, string, number * base + digit);
    }
}
