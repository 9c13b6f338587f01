/*
 * Forwards a click on one fretboard key to the fretboard's action listener as
 * onFretboardAction(position, true); with no listener the click is ignored.
 */
package app.ui.jalrino.controllers;

import android.view.View;

import app.jalrino.editor.FretboardActionListener;

import com.welbeto.songnote.components.jalrino.controllers.Fretboard;

public final class FretboardClickListener implements View.OnClickListener {

    public final Fretboard fretboard;
    public final Fretboard.FretboardKey position;

    public FretboardClickListener(Fretboard fretboard, Fretboard.FretboardKey position) {
        this.fretboard = fretboard;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // A non-null actionListener must be a FretboardActionListener, as the cast assumes.
        if (fretboard.actionListener != null) {
            ((FretboardActionListener) fretboard.actionListener).onFretboardAction(position, true);
        }
    }
}
