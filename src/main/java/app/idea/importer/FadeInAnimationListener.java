/*
 * Chains a property animation onto a view Animation: when that animation starts, the activity's
 * reveal title view fades from alpha 0 to 1 over 500 ms. The fade runs in an AnimatorSet that
 * carries a ViewFadeListener for the same view, while the end and repeat callbacks do nothing.
 */
package app.idea.importer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;
import android.widget.TextView;

import app.main.ideas.animation.ViewFadeListener;

import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public class FadeInAnimationListener implements Animation.AnimationListener {
    public final IdeaViewActivity activity;

    public FadeInAnimationListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        final TextView textView = activity.revealTitleView;
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "alpha", 0.0F, 1.0F);
        animator.setDuration(500L);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new ViewFadeListener(textView));
        set.play(animator);
        set.start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
