/*
 * Tracks a selection rectangle dragged from a fixed start point. update spans the rectangle
 * between the start point and the current point in any direction, and isThrown is true only once
 * both sides are non-zero.
 */
package com.dx.common;

import java.awt.Point;
import java.awt.Rectangle;

public class Lasso {

  private Point start;

  private Rectangle rect;

  public Lasso(int x, int y) {
    rect = new Rectangle(x, y, 0, 0);
    start = rect.getLocation();
  }

  public Point getStart() {
    return start;
  }

  public boolean isThrown() {
    return rect.width > 0 && rect.height > 0;
  }

  public void update(int x, int y) {
    // For example, with start (10,10), update(4,20) gives x 4, y 10, width 6 and height 10.
    int x0 = Math.min(x, start.x);
    int y0 = Math.min(y, start.y);
    int x1 = Math.max(x, start.x);
    int y1 = Math.max(y, start.y);

    rect.setBounds(x0, y0, x1 - x0, y1 - y0);
  }

  public Rectangle getLasso() {
    return rect;
  }

}
