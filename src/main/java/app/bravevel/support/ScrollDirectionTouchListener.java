/*
 * Hides or shows the action bar from touch moves instead of scroll callbacks: on each ACTION_MOVE
 * it compares the view's scrollY with the value seen on the previous move.
 */
package app.bravevel.support;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Updates the action bar visibility from the scroll direction while the view is dragged.
 */
public final class ScrollDirectionTouchListener implements View.OnTouchListener {

	public final View view;
	public final AppCompatActivity activity;

	public boolean hidden;
	public int lastScrollY;

	public ScrollDirectionTouchListener(View view, AppCompatActivity activity) {
		this.view = view;
		this.activity = activity;

		this.hidden = false;
		// Starts at 0, so the first move is measured from the top.
		this.lastScrollY = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			int scrollY = view.getScrollY();
			hidden = ScrollUtils.updateActionBarVisibility(hidden, scrollY, lastScrollY, activity);
			lastScrollY = scrollY;
		}
		// Returning false leaves the touch unconsumed, so the view still scrolls.
		return false;
	}
}
