/*
 * Draws a framed border: a 4-pixel band in the look-and-feel panel background color around the
 * edge, with a one-pixel black rectangle just inside that band.
 */
package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class ThickBorder implements Border {

    private static final int WIDTH = 4;
    private Insets insets;

    public ThickBorder(){
        this.insets = new Insets(5, 5, 4, 4);
    }

    /**
     * The four bands are filled first and the outline is drawn over them at offset WIDTH, so with
     * a width of 100 the outline runs from x+4 to x+96.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(UIManager.getColor("Panel.background"));
        g.fillRect(x, y, WIDTH, height);
        g.fillRect(width - WIDTH, 0, WIDTH, height);
        g.fillRect(x, y, width, WIDTH);
        g.fillRect(x, height-WIDTH, width, WIDTH);
        g.setColor(Color.black);
        g.drawRect(x + WIDTH, y + WIDTH, width - 2 * WIDTH, height - 2 * WIDTH);
    }

    public Insets getBorderInsets(Component c) {
        return insets;
    }

    public boolean isBorderOpaque() {
        return true;
    }
}
