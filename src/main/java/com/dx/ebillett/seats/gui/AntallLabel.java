/*
 * Shows a number typed digit by digit in a white, bordered label placed in a transparent panel
 * that becomes the main frame's glass pane. update appends a digit and delete removes the last
 * one; reaching zero through delete calls dispose. display and dispose work as a pair: display
 * saves the frame's current glass pane and installs this panel, and dispose restores the saved
 * pane and resets the count. isDisplaying reports whether a saved pane is currently held.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.XYLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AntallLabel extends JPanel {
    private int antall;

    private JLabel label = new JLabel();
    private Component origGlass;
    /**
     * Component whose screen position, relative to the main frame, sets where the label is placed.
     */
    private JComponent parent;
    private XYLayout layout;
    /**
     * The same Point is passed as the label's layout constraint, and updateLocation later
     * overwrites its fields.
     */
    private Point location;

    public AntallLabel(JComponent parent) {
        this.parent = parent;

        label.setOpaque(true);
        label.setBackground(Color.white);
        label.setBorder(new LineBorder(true, true, true, true, new Insets(2, 2, 2, 2)));
        label.setPreferredSize(new Dimension(100, 20));

        setOpaque(false);

        layout = new XYLayout();
        setLayout(layout);
        location = new Point(0, 0);
        add(label, location);
    }

    public int getAntall() {
        return antall;
    }

    public void update(char chr) {
        // Appends the character to the decimal text, e.g. 12 with '3' becomes "123", so 123; 0
        // with '5' becomes "05", so 5. A non-digit or an out-of-range result makes Integer.valueOf
        // throw NumberFormatException.
        String newAntall = String.valueOf(antall) + chr;
        antall = Integer.valueOf(newAntall).intValue();
        label.setText(String.valueOf(antall));
    }

    public void delete() {
        // Multi-digit values drop their last digit, e.g. 123 becomes 12; a single digit 1 to 9
        // goes straight to 0.
        if (antall > 9) {
            String tmp = String.valueOf(antall);
            antall = Integer.valueOf(tmp.substring(0, tmp.length() - 1)).intValue();
            label.setText(String.valueOf(antall));
        } else if (antall > 0) {
            antall = 0;
            label.setText("0");
        }

        // This also runs when the count was already 0, so delete on an empty count restores the
        // glass pane.
        if (antall == 0) {
            dispose();
        }
    }

    /**
     * Saves the current glass pane before replacing it so dispose can put it back. The frame's
     * default glass pane is hidden, and the new one takes its visibility, so it is shown here.
     */
    public void display() {
        origGlass = MainFrame.getMainFrame().getGlassPane();
        updateLocation();
        MainFrame.getMainFrame().setGlassPane(this);
        setVisible(true);
        revalidate();
        repaint();
    }

    private void updateLocation() {
        Point p = parent.getLocationOnScreen();
        Point p2 = MainFrame.getMainFrame().getLocationOnScreen();
        int x = p.x - p2.x;
        int y = p.y - p2.y;

        // Offset of 10 pixels from the parent's top-left corner, in main-frame coordinates.
        location.x = x + 10;
        location.y = y + 10;
    }

    public void dispose() {
        MainFrame.getMainFrame().setGlassPane(origGlass);
        origGlass = null;
        antall = 0;
    }

    public boolean isDisplaying() {
        return origGlass != null;
    }
}
