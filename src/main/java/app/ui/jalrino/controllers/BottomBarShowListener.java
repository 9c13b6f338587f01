/*
 * Shows a bottom bar panel with a circular reveal that grows from the clicked button's center
 * until it covers the view's farthest corner. When the animation starts, the toggle animation runs
 * on the view with false and the view becomes visible. Nothing is done at the end, so the view
 * stays shown.
 */
package app.ui.jalrino.controllers;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import com.welbeto.songnote.components.jalrino.controllers.BottomBar;

public class BottomBarShowListener implements View.OnClickListener {

    public final BottomBar bottomBar;
    public final ImageButton button;
    public final View view;

    public BottomBarShowListener(BottomBar bottomBar, ImageButton button, View view) {
        this.bottomBar = bottomBar;
        this.button = button;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // get the center for the clipping circle
        int cx = (button.getLeft() + button.getRight()) / 2;
        int cy = (button.getTop() + button.getBottom()) / 2;

        float startRadius = 0;
        // Example: a center of (100, 50) in a 400 by 200 view gives hypot(300, 150), about 335,
        // which reaches the far corner.
        float finalRadius = (float) Math.hypot(
                Math.max(cx, view.getWidth() - cx),
                Math.max(cy, view.getHeight() - cy)
        );

        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(bottomBar.animationDuration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                BottomBar.createToggleAnimator(bottomBar, view, false).start();
                // The view becomes visible as the circle begins, so the growing clip has content
                // to uncover from radius 0.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }
}
