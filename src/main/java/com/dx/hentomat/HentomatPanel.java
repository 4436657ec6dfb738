package com.dx.hentomat;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Bakgrunn for hentomaten: mørk blå fargeovergang som de hvite tekstene står på
 */
@SuppressWarnings("serial")
public class HentomatPanel extends JPanel {
    private static final Color TOP_COLOR = new Color(0x1F, 0x3A, 0x5F);
    private static final Color BOTTOM_COLOR = new Color(0x05, 0x0C, 0x18);

    public HentomatPanel() {
        super();
    }

    public HentomatPanel(LayoutManager layout) {
        super(layout);
    }

    // Tegner fargeovergangen selv om panelet ikke er opakt
    @Override
    protected void paintComponent(Graphics g) {
        // Painting works on a copy of the Graphics, so the paint set here does not carry over to
        // children drawn later. The copy is disposed below.
        Graphics2D g2 = (Graphics2D) g.create();
        // This is a vertical gradient from TOP_COLOR at y 0 to BOTTOM_COLOR at the bottom edge. It
        // is rebuilt from the current height on every paint.
        g2.setPaint(new GradientPaint(0, 0, TOP_COLOR, 0, getHeight(), BOTTOM_COLOR));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
