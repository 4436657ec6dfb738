/*
 * A Swing border that draws a one-pixel line in a single colour on any chosen combination of the
 * four sides. Insets come from the caller and are zero by default; constructors without a colour
 * use black.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class LineBorder implements Border {
    private Color color;
    private boolean north = false;
    private boolean south = false;
    private boolean east = false;
    private boolean west = false;
    /**
     * getBorderInsets returns this same instance, so changes to the object passed in alter this
     * border's reported insets.
     */
    private Insets insets;

    public LineBorder(boolean north, boolean south, boolean east, boolean west) {
        this(java.awt.Color.black, north, south, east, west, new Insets(0, 0, 0, 0));
    }

    public LineBorder(boolean north, boolean south, boolean east, boolean west, Insets insets) {
        this(java.awt.Color.black, north, south, east, west, insets);
    }

    public LineBorder(Color color, boolean north, boolean south, boolean east, boolean west) {
        this(color, north, south, east, west, new Insets(0, 0, 0, 0));
    }

    public LineBorder(Color color, boolean north, boolean south, boolean east, boolean west, Insets insets) {
        this.color = color;
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;

        this.insets = insets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The original colour is restored, so later painting with the same Graphics is unaffected.
        Color orig = g.getColor();
        g.setColor(color);

        if (north)
            g.drawLine(x, y, width, y);

        // The bottom and right lines sit at height-1 and width-1 to stay inside the painted area.
        if (south)
            g.drawLine(x, height - 1, width, height - 1);

        if (west)
            g.drawLine(x, y, x, height);

        if (east)
            g.drawLine(width - 1, y, width - 1, height);

        g.setColor(orig);
    }

    public Insets getBorderInsets(Component c) {
        return insets;
    }

    /**
     * Non-opaque, so Swing paints the background beneath the border.
     */
    public boolean isBorderOpaque() {
        return false;
    }
}
