/*
 * Passes touches on the notes view to its handleTouch and consumes them. The exception is a
 * release that falls below the top of the controllers container: it returns false and is not
 * handled.
 */
package app.jalrino.editor;

import android.view.MotionEvent;
import android.view.View;

public final class JalrinoTouchListener implements View.OnTouchListener {
    public final JalrinoEditorFragment fragment;

    public JalrinoTouchListener(JalrinoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int scrollY = fragment.scrollView.getScrollY();
            int top = fragment.controllersContainer.getTop();
            // Notes-view y plus the notes and jalrino offsets, minus the scroll, gives the touch
            // position on screen in the same frame as the controllers' top.
            if (event.getY() + fragment.jalrinoView.getJalrinoNotesView().getTop() +
                    fragment.jalrinoView.getTop() - scrollY > top) {
                return false;
            }
        }

        fragment.jalrinoView.getJalrinoNotesView().handleTouch(view, event);
        return true;
    }
}
