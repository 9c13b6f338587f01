/*
 * Interpolates between two curve points for an animator. A BEZIER end point is reached along a
 * cubic curve from the start, through the end point's two control points. A BEZIER_START end point
 * is reached along a straight line, and any other type jumps straight to the end. Each result is a
 * new BEZIER_END point.
 */
package app.audio.curve;

import android.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator<BezierPoint>{
  @Override
  public BezierPoint evaluate(float t, BezierPoint startValue, BezierPoint endValue) {
    float x = 0;
    float y = 0;
    if(endValue.type == BezierPoint.BEZIER) {
      // At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125. They always sum to 1, so t
      // = 0 gives the start and t = 1 gives the end.
      x = ((1 - t) * (1 - t) * (1 - t)) * startValue.x +
          (3 * (1 - t) * (1 - t) * t) * endValue.control1X +
          (3 * (1 - t) * t * t) * endValue.control2X +
          (t * t * t * endValue.x);

      y = ((1 - t) * (1 - t) * (1 - t)) * startValue.y +
          (3 * (1 - t) * (1 - t) * t) * endValue.control1Y +
          (3 * (1 - t) * t * t) * endValue.control2Y +
          (t * t * t * endValue.y);
    } else if(endValue.type == BezierPoint.BEZIER_START) {
      // Linear interpolation between the two points
      x = (endValue.x - startValue.x) * t + startValue.x;
      y = (endValue.y - startValue.y) * t + startValue.y;
    } else {
      x = endValue.x;
      y = endValue.y;
    }

    return new BezierPoint(BezierPoint.BEZIER_END, x, y);
  }
}
