/*
 * Animator listener that makes the activity's player visible when an animation starts and hides
 * the tvTitle view with INVISIBLE, which keeps its layout space, when it ends. Cancel and repeat
 * do nothing, but a cancelled animation still hides the title because Android calls onAnimationEnd
 * after onAnimationCancel.
 */
package app.idea.importer;

import android.animation.Animator;
import android.view.View;

import com.welbeto.songnote.R;
import com.welbeto.songnote.ui.ideaview.IdeaViewActivity;

public class TitleAnimatorListener implements Animator.AnimatorListener {

    public final IdeaViewActivity activity;

    public TitleAnimatorListener(IdeaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    // Visibility INVISIBLE
    @Override
    public void onAnimationEnd(Animator animator) {
        activity.findViewById(R.id.tvTitle).setVisibility(View.INVISIBLE);
    }

    // Visibility VISIBLE
    @Override
    public void onAnimationStart(Animator animator) {
        activity.player.setVisibility(View.VISIBLE);

    }
}
