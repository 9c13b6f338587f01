package app.main.ideas.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the view when a fade starts and hides it when the fade ends at alpha 0.
 */
public class ViewFadeListener extends AnimatorListenerAdapter {
    public final View view;

    public ViewFadeListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only a fade-out ends at alpha 0. A fade-in, or a fade cancelled part way, leaves the
        // view shown; INVISIBLE keeps its layout space.
        if (view.getAlpha() == 0f) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
