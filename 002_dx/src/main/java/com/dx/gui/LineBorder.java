package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Class LineBorder
 * Draws a border in selected sides (north, south, east, west)
 */
public class LineBorder implements Border {

    private Color color;

    private boolean north = false, south = false, east = false, west = false;
    private Insets insets;

    /**
     * Constructor LineBorder
     * 
     * @param north Draw line in north?
     * @param south Draw line in south?
     * @param east Draw line in east?
     * @param west Draw line in west?
     */
    public LineBorder(boolean north, boolean south, boolean east, boolean west) {
        // Defaults to black lines and zero insets, so the line is drawn over the component's own
        // content.
        this(Color.black, north, south, east, west, new Insets(0, 0, 0, 0));
    }

    /**
     * Constructor LineBorder
     * 
     * @param north Draw line in north?
     * @param south Draw line in south?
     * @param east Draw line in east?
     * @param west Draw line in west?
     * @param insets Border insets
     */
    public LineBorder(boolean north, boolean south, boolean east, boolean west, Insets insets) {
        this(Color.black, north, south, east, west, insets);
    }

    /**
     * Constructor LineBorder
     * 
     * @param color Line color
     * @param north Draw line in north?
     * @param south Draw line in south?
     * @param east Draw line in east?
     * @param west Draw line in west?
     */
    public LineBorder(Color color, boolean north, boolean south, boolean east, boolean west) {
        this(color, north, south, east, west, new Insets(0, 0, 0, 0));
    }

    /**
     * Constructor LineBorder
     * 
     * @param color Line color
     * @param north Draw line in north?
     * @param south Draw line in south?
     * @param east Draw line in east?
     * @param west Draw line in west?
     * @param insets Border insets
     */
    public LineBorder(Color color, boolean north, boolean south, boolean east, boolean west, Insets insets) {
        this.color = color;
		this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
        this.insets = insets;
    }

    /**
     * Paints the border
     * 
     * @param c Component
     * @param g Graphics
     * @param x Starting post x
     * @param y Starting posy y
     * @param width Width
     * @param height Height
     */
    public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height) {
        Color orig = g.getColor();
        g.setColor(color);

        // Width and height are used as end coordinates, so the lines only line up with the edges
        // when x and y are 0.
        if (north) g.drawLine(x, y, width, y);
        // Subtracting 1 keeps the bottom line inside the painted area; a line at y equal to height
        // would fall outside it.
        if (south) g.drawLine(x, height - 1, width, height - 1);
        if (west) g.drawLine(x, y, x, height);
        // Uses width - 1 for the same reason, so the right line stays visible.
        if (east) g.drawLine(width - 1, y, width - 1, height);

        // The graphics context is shared with the rest of the paint, so the original color is
        // restored.
        g.setColor(orig);
    }

    /**
     * Returns the insets
     * 
     * @param c Component
     * @return Insets
     */
    public Insets getBorderInsets(java.awt.Component c) { return insets; }

    /**
     * False
     * 
     * @return False
     */
    public boolean isBorderOpaque() { return false; }
}
