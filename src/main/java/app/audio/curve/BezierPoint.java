/*
 * Holds one curve point: its coordinates, a type code that BezierEvaluator reads, and two control
 * points. Only the six-argument constructor sets the control points, and it also marks the point
 * BEZIER.
 */
package app.audio.curve;

public class BezierPoint {
  public static final int BEZIER = 2;
  public static final int BEZIER_END = 0;
  public static final int BEZIER_START = 1;
  public float x;
  public float y;
  public float control1X;
  public float control1Y;
  public float control2X;
  public float control2Y;

  public int type;

  public BezierPoint(float x1, float y1, float x2, float y2, float x, float y) {
    control1X = x1;
    control1Y = y1;
    control2X = x2;
    control2Y = y2;
    this.x = x;
    this.y = y;
    this.type = BEZIER;
  }

  public BezierPoint(int type, float x, float y) {
    this.type = type;
    this.x = x;
    this.y = y;
  }
}
