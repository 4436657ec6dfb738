package com.dx.ebillett.seats.gui;

import com.dx.common.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.table.JTableHeader;

public class EHeader extends JTableHeader {
    private String str;

    private Color color = Util.getDefaultBackgroundColor();

    public EHeader(String str) {
        this.str = str;
    }

    /**
     * Paints the whole header; the clip limits drawing to the repainted area, and the gradient
     * follows the header size.
     */
    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        Graphics2D g2 = (Graphics2D) g;

        // Cyclic vertical gradient from gray at top to black at the header height.
        GradientPaint gp = new GradientPaint(w / 2, 0, Color.gray, w / 2, h, Color.black, true);
        Paint oldPaint = g2.getPaint();
        g2.setPaint(gp);

        g.fillRect(0, 0, w, h);
        // Restores the previous paint so later painting with g is unaffected by the gradient.
        g2.setPaint(oldPaint);

        g.setColor(Color.white);
        Font f = g.getFont();
        g.setFont(f.deriveFont(Font.BOLD));

        g.drawString(str, 5, 15);
    }

    public Dimension getPreferredSize() {
        return new Dimension(-1, 20);
    }
}
