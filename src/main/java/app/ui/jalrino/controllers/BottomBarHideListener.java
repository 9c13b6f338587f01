/*
 * Hides a bottom bar panel with a circular reveal that shrinks from the clicked button's center to
 * nothing. The circle starts large enough to reach contentView's farthest corner. When it starts,
 * the toggle animation runs on hideTarget and contentView becomes visible; when it ends,
 * hideTarget is made invisible. The bend intensity bar is hidden straight after the start, without
 * waiting for the animation.
 */
package app.ui.jalrino.controllers;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import app.jalrino.editor.BendBarCloseListener;

import com.welbeto.songnote.components.jalrino.controllers.BottomBar;

public class BottomBarHideListener implements View.OnClickListener {

    public final BottomBar bottomBar;
    public final ImageButton button;
    public final View contentView;
    public final View hideTarget;

    public BottomBarHideListener(BottomBar bottomBar, ImageButton button, View contentView, View hideTarget) {
        this.bottomBar = bottomBar;
        this.button = button;
        this.contentView = contentView;
        this.hideTarget = hideTarget;
    }

    @Override
    public void onClick(View v) {
        // get the center for the clipping circle
        int cx = (button.getLeft() + button.getRight()) / 2;
        int cy = (button.getTop() + button.getBottom()) / 2;

        // get the initial radius for the clipping circle
        float initialRadius = (float) Math.hypot(
                Math.max(cx, contentView.getWidth() - cx),
                Math.max(cy, contentView.getHeight() - cy)
        );
        float finalRadius = 0;

        // The radius runs from the farthest corner down to 0: a center of (100, 50) in a 400 by
        // 200 contentView gives hypot(300, 150), about 335.
        Animator anim = ViewAnimationUtils.createCircularReveal(hideTarget, cx, cy, initialRadius, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(bottomBar.animationDuration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                BottomBar.createToggleAnimator(bottomBar, hideTarget, true).start();
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A circular reveal clips only while it runs, so the view is made invisible here
                // to stay hidden once the circle reaches zero.
                hideTarget.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();

        // A non-null closeListener must be a BendBarCloseListener, because this cast fails for any
        // other type.
        if (bottomBar.closeListener != null) {
            ((BendBarCloseListener) bottomBar.closeListener).fragment.hideBendBar();
        }
    }
}
