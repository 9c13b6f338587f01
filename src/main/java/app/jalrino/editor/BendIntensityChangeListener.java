/*
 * Writes the selected bend symbol and the chosen intensity onto the note under the fragment's
 * cursor, then shows the stored note in the bottom bar, marks the jalrino dirty and redraws the
 * notes.
 */
package app.jalrino.editor;

import com.welbeto.songnote.components.jalrino.JalrinoNotesView;
import com.welbeto.songnote.components.jalrino.controllers.BendIntensityBar;
import com.welbeto.songnote.model.JalrinoNotation;

public final class BendIntensityChangeListener implements BendIntensityBar.BendIntensityListener {
    public final JalrinoEditorFragment fragment;

    public BendIntensityChangeListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Gives the note at the cursor the selected bend with this intensity.
     */
    @Override
    public void onBendIntensityChange(JalrinoNotation.BendIntensity intensity) {
        // Nothing happens while no bend symbol is selected. hideBendBar clears the symbol, so
        // intensity changes after the bar closes or after any fretboard key are ignored.
        if (fragment.selectedBendSymbol != null) {
            JalrinoNotesView.Cursor cursor = fragment.cursor;
            JalrinoNotation notes = fragment.jalrinoView.getJalrino().notes;
            notes.setSymbol(cursor.column, cursor.string, fragment.selectedBendSymbol, intensity);
            // The note is read back from the notation, so the bar shows what was actually stored.
            fragment.bottomBar.setNote(notes.get(cursor.column, cursor.string));
            if (fragment.jalrinoChangeCallback != null) {
                fragment.jalrinoChangeCallback.setDirty(true);
            }
            fragment.jalrinoView.notesView.refresh();
        }
    }
}
