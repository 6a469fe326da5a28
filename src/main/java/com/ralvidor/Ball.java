package com.ralvidor;

/**
 * A point moving in a straight line from a start to an end over a time; Interpolator does the
 * arithmetic for each axis.
 */
public class Ball
{
  private final Interpolator xPath = new Interpolator();
  private final Interpolator yPath = new Interpolator();

  public void moveTo(int x0, int y0, int x1, int y1, int duration)
  {
    xPath.startLinear(x0, x1, duration);
    yPath.startLinear(y0, y1, duration);
  }

  public void setPath(int x0, int y0, int x1, int y1, int duration)
  {
    moveTo(x0, y0, x1, y1, duration);
  }

  public void step(int dt)
  {
    xPath.advance(dt);
    yPath.advance(dt);
  }

  public void update(int dt)
  {
    step(dt);
  }

  public boolean isDone() { return xPath.isDone(); }
  public int getX() { return xPath.getCurrent(); }
  public int getY() { return yPath.getCurrent(); }
  public int getStartX() { return xPath.getStart(); }
  public int getStartY() { return yPath.getStart(); }
  public int getEndY() { return yPath.getEnd(); }
}
