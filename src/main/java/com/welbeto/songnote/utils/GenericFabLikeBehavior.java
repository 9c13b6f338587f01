package com.welbeto.songnote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * GenericFabLikeBehavior moves a view up so that it stays above a Snackbar shown
 * in the same CoordinatorLayout.
 */
public class GenericFabLikeBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public GenericFabLikeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child,
                     View dependency) {
        // Only snackbars count as dependencies, so onDependentViewChanged() is called only when a
        // snackbar moves or
        // resizes.
        return (dependency instanceof Snackbar.SnackbarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                     V child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            this.positionAboveSnackbar(child, dependency);
        }
        // Returns false even though the child's translation changes here.
        return false;
    }

    public final void positionAboveSnackbar(View fab, View snackbar) {
        // Integer division halves the height, so 101 px gives 50. A snackbar translation of 0 with
        // a 16 px bottom margin gives -66.
        float translationY = snackbar.getTranslationY() - fab.getMeasuredHeight() / 2;
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)fab.getLayoutParams();
        translationY -= params.bottomMargin;
        // Never below its resting place, so a snackbar sliding out brings it back to 0.
        fab.setTranslationY(Math.min(0f, translationY));
    }
}
