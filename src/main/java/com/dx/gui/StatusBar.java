/*
 * Builds a status bar from three flow-layout panels placed west, center and east in a
 * BorderLayout. Components are routed to a panel by a Location constraint; a plain add goes to the
 * east panel. A custom border draws a light gray line with a white line under it along the top
 * edge.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class StatusBar extends JPanel {
    private JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    public static enum Location { EAST, WEST, CENTER };
    private static final Insets INSETS = new Insets(0, 0, 0, 0);

    public StatusBar() {
        super(new BorderLayout());
        // super.add is used because the overridden add accepts only a Location and would reject
        // these BorderLayout constraints.
        super.add(west, BorderLayout.WEST);
        super.add(center, BorderLayout.CENTER);
        super.add(east, BorderLayout.EAST);
        setBorder(new StatusBorder());
    }

    /**
     * Anything other than a Location throws a RuntimeException; WEST is handled by the default
     * branch.
     */
    public void add(Component comp, Object constraints) {
        if((constraints instanceof Location) == false) {
            throw new RuntimeException("Constraint must be a Location");
        }

        Location location = (Location)constraints;
        switch(location) {
            case CENTER:
                center.add(comp);
                break;
            case EAST:
                east.add(comp);
                break;
            default:
                west.add(comp);
        }
    }

    public Component add(Component comp) {
        add(comp, Location.EAST);
        return comp;
    }

    private class StatusBorder implements Border {
        /**
         * Draws from x 0 rather than the given x and y, across the full width, on rows 0 and 1.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Color orig = g.getColor();

            g.setColor(Color.lightGray);
            g.drawLine(0, 0, width, 0);

            g.setColor(Color.white);
            g.drawLine(0, 1, width, 1);

            g.setColor(orig);
        }

        /**
         * Zero insets, so the two lines are drawn over the top edge of the content instead of
         * reserving space for it.
         */
        public Insets getBorderInsets(Component c) {
            return INSETS;
        }

        public boolean isBorderOpaque() {
            return false;
        }
    }
}
