/*
 * Forwards every touch on a view to the notes view's handleTouch and always returns true, so the
 * event counts as consumed and the view's own touch handling never runs.
 */
package app.ui.jalrino;

import android.view.MotionEvent;
import android.view.View;

import com.welbeto.songnote.components.jalrino.JalrinoNotesView;

public final class JalrinoTouchListener implements View.OnTouchListener {

    public final JalrinoNotesView notesView;

    public JalrinoTouchListener(JalrinoNotesView notesView) {
        this.notesView = notesView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.notesView.handleTouch(view, event);
        return true;
    }
}
