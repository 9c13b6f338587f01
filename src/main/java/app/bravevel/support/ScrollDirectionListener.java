/*
 * Passes each vertical scroll step of a NestedScrollView to ScrollUtils.updateActionBarVisibility
 * and keeps the returned hidden flag for the next call, so the action bar hides on downward
 * scrolls and returns on upward ones.
 */
package app.bravevel.support;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

/**
 * Updates the action bar visibility from the scroll direction.
 */
public final class ScrollDirectionListener implements NestedScrollView.OnScrollChangeListener {

	public final AppCompatActivity activity;
	public boolean hidden;

	public ScrollDirectionListener(AppCompatActivity activity) {
		this.activity = activity;
		hidden = false;
	}

	@Override
	public void onScrollChange(NestedScrollView scrollView, int positionX,
							   int positionY, int oldX, int oldY) {
		hidden = ScrollUtils.updateActionBarVisibility(hidden, positionY, oldY, activity);
	}
}
