/*
 * Static helpers for the scroll listeners and the audio controller: one turns a vertical scroll
 * step into hiding or showing the support action bar and returns the new hidden flag; another
 * gives how far a horizontal scroll view can travel.
 */
package app.bravevel.support;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Scroll helpers for the action bar visibility and the horizontal scroll range.
 */
public class ScrollUtils {

	public static boolean updateActionBarVisibility(boolean hidden, int scrollY, int oldScrollY, AppCompatActivity activity) {

		ActionBar actionBar = activity.getSupportActionBar();

		// Hides only on a downward step of more than 5 px past the bar's height: old 100, new 110
		// with a 56 px bar hides it.
		if (scrollY - oldScrollY > 5 && !hidden && actionBar != null && scrollY > actionBar.getHeight()) {
			activity.getSupportActionBar().hide();
			hidden = true;
		} else if (scrollY - oldScrollY < -5 && hidden) {
			activity.getSupportActionBar().show();
			hidden = false;
		} else {
			// Small steps resync the flag from the bar's actual state, so a show or hide made
			// elsewhere is picked up.
			if(actionBar != null) {
				hidden = !actionBar.isShowing();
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
		// Child width minus screen width: 3000 - 1080 = 1920; a child narrower than the screen
		// gives a negative value.
		return scrollView.getChildAt(0).getMeasuredWidth() - metrics.widthPixels;
	}

	public static void showActionBar(AppCompatActivity activity) {
		activity.getSupportActionBar().show();
	}

}
