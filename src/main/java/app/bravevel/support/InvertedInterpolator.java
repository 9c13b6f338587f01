/*
 * Mirrors another interpolator: each output is one minus the delegate's, so a linear run from 0 to
 * 1 becomes 1 to 0.
 */
package app.bravevel.support;

import android.view.animation.Interpolator;

public class InvertedInterpolator implements Interpolator {
   public final Interpolator delegate;

   @Override
   public float getInterpolation(float input) {
      return 1.0F - this.delegate.getInterpolation(input);
   }

   public InvertedInterpolator(Interpolator delegate) {
      this.delegate = delegate;
   }
}
