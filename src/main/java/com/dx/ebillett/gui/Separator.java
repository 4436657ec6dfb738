/*
 * Paints a single gray vertical line down its left edge and asks layouts for a 1-pixel-wide,
 * 22-pixel-tall slot.
 */
package com.dx.ebillett.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class Separator extends JComponent {
    protected void paintComponent(Graphics g) {
        g.setColor(Color.gray);
        // The line runs to the parent's height rather than this component's own, so anything past
        // its own bounds is clipped.
        g.drawLine(0, 0, 0, getParent().getBounds().height);
    }

    public Dimension getPreferredSize() {
        return new Dimension(1, 22);

    }
}
