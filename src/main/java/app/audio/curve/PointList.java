/*
 * Wraps a list of curve points that starts empty.
 */
package app.audio.curve;

import java.util.ArrayList;

public class PointList {
  public ArrayList<BezierPoint> points;

  public PointList() {
    points = new ArrayList<BezierPoint>();
  }
}
