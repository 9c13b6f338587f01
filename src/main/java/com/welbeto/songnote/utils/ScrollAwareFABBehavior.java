package com.welbeto.songnote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.bravevel.support.FabHideCallback;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button that hides when content scrolls down and comes back when it scrolls up.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    public ScrollAwareFABBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                     FloatingActionButton child,
                     View directTargetChild,
                     View target,
                     int axes,
                     int type) {
        //Ensure we react to vertical scrolling; touch scrolls otherwise defer to the default behavior
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || (type == ViewCompat.TYPE_TOUCH && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type));
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                  final FloatingActionButton view,
                  final View target,
                  final int dxConsumed,
                  final int dyConsumed,
                  final int dxUnconsumed,
                  final int dyUnconsumed,
                  final int type) {
        FloatingActionButton child = view;
        //Here we actually handle the FAB visibility logic
        if (type == ViewCompat.TYPE_TOUCH) {
        	// Calls the default behavior before the visibility check on touch scrolls only.
        	super.onNestedScroll(coordinatorLayout, view, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    
        // Only the consumed vertical distance decides the direction, and the visibility checks
        // avoid hiding or showing the button twice.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            //User scrolled down and the FAB is currently visible - hide the FAB
            child.hide(new FabHideCallback(this));
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            //User scrolled up and the FAB is currently not visible - show the FAB
        	child.show();
        }
    }

}
