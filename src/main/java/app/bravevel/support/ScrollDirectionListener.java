package app.bravevel.support;

import androidx.core.widget.NestedScrollView;

/**
 * Updates the action bar visibility from the scroll direction.
 */
public final class ScrollDirectionListener implements NestedScrollView.b_2 {

	public final i.b.c.j_2 actionBar;
	public boolean hidden;

	public ScrollDirectionListener(i.b.c.j_2 actionBar) {
		this.actionBar = actionBar;
		hidden = false;
	}

	@Override
	public void a(NestedScrollView scrollView, int positionX,
							   int positionY, int oldX, int oldY) {
		// The returned state is stored for the next scroll event.
		hidden = ScrollUtils.updateActionBarVisibility(hidden, positionY, oldY, actionBar);
	}
}
