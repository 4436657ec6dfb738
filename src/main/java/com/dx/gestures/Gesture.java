package com.dx.gestures;

import java.awt.Point;

/**
 * A mouse drag from a start point to an end point; its direction is the main axis of the move.
 */
public class Gesture
{
    /**
     * NONE covers both an unfinished drag and one too short to count.
     */
    public enum Direction
    {
        NONE, UPWARDS, DOWNWARDS, LEFT, RIGHT
    }

    /**
     * Moves shorter than this many pixels are no gesture.
     */
    private static final int MIN_DISTANCE = 10;

    private Point start;
    private Point end;

    public Gesture(Point start)
    {
        this.start = start;
    }

    /**
     * Until this is called, getDirection returns NONE.
     */
    public void gestureFinished(Point end)
    {
        this.end = end;
    }

    public Point getStart()
    {
        return start;
    }

    public Point getEnd()
    {
        return end;
    }

    /**
     * The direction of the larger of the horizontal and vertical move (screen y grows
     * downwards); NONE while unfinished or for a short move.
     */
    public Direction getDirection()
    {
        if (end == null)
        {
            return Direction.NONE;
        }
        int dx = end.x - start.x;
        int dy = end.y - start.y;
        // The longer axis decides. A move of (3, 8) gives NONE, while (12, 5) gives RIGHT.
        if (Math.max(Math.abs(dx), Math.abs(dy)) < MIN_DISTANCE)
        {
            return Direction.NONE;
        }
        // Ties go to the vertical axis, so (10, -10) gives UPWARDS.
        if (Math.abs(dy) >= Math.abs(dx))
        {
            return dy < 0 ? Direction.UPWARDS : Direction.DOWNWARDS;
        }
        return dx < 0 ? Direction.LEFT : Direction.RIGHT;
    }
}
