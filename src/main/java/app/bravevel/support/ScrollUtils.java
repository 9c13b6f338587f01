package app.bravevel.support;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;

/**
 * Scroll helpers for the action bar visibility and the horizontal scroll range.
 */
public class ScrollUtils {

	public static boolean updateActionBarVisibility(boolean hidden, int scrollY, int oldScrollY, i.b.c.j_2 action) {

		i.b.c.a actionBar = action.s();

		// Hides after a downward move of more than 5 pixels, only once past the action bar height.
		if (scrollY - oldScrollY > 5 && !hidden && actionBar != null && scrollY > actionBar.e()) {
			action.s().g();
			hidden = true;
		} else if (scrollY - oldScrollY < -5 && hidden) {
			action.s().u();
			hidden = false;
		} else {
			// Under the threshold the flag follows the action bar's real visibility.
			if(actionBar != null) {
				hidden = !actionBar.i();
			} else {
				hidden = false;
			}
		}

		return hidden;
	}

	public static int computeMaxScroll(HorizontalScrollView scrollView, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager()
				.getDefaultDisplay()
				.getMetrics(metrics);
		// The child width minus the screen width; a 3000 pixel child on a 1080 pixel screen gives
		// 1920. Zero or negative when the child fits on screen.
		return scrollView.getChildAt(0).getMeasuredWidth() - metrics.widthPixels;
	}

	public static void showActionBar(i.b.c.j_2 action) {
		action.s().u();
	}

}
