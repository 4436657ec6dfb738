/*
 * Paints a page-like frame: a 5-pixel margin on every side in a colour that GuiUtil.brighter
 * derives from light grey, with a thin black rectangle inside it, and 7-pixel insets on each side.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JEditorPane;
import javax.swing.border.AbstractBorder;

public class PageBorder extends AbstractBorder {

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Graphics2D gfx = (Graphics2D)g;
        Color origColor = gfx.getColor();
        gfx.setColor(GuiUtil.brighter(Color.lightGray, 20));

        // Left and right strips cover the full height, while top and bottom strips fill the gap
        // between them; the coordinates start at 0,0, so x and y are not used.
        gfx.fillRect(0, 0, 5, height);
        gfx.fillRect(width - 5, 0, 5, height);
        gfx.fillRect(5, 0, width - 10, 5);
        gfx.fillRect(5, height - 5, width - 10, 5);

        gfx.setColor(Color.black);
        // With a width of 100, this outline spans x 5 to 95, so its right edge lies on the first
        // pixel of the right margin strip.
        gfx.drawRect(5, 5, width - 10, height - 10);
        
        // Restores the caller's colour so that later painting is unaffected.
        gfx.setColor(origColor);
    }

    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        // Seven pixels cover the 5-pixel margin, the 1-pixel line and a 1-pixel gap.
        insets.set(7, 7, 7, 7);
        return insets;
    }

    public Rectangle getInteriorRectangle(Component c, int x, int y, int width, int height)
    {
        // Ignores x and y; for a size of 100x80 this gives 10,10,80,60.
        return new Rectangle(10, 10, width - 20, height - 20);
    }

    public static void main(String[] args) {
        JEditorPane editorPane = new JEditorPane("text/html", "<html><body><b>Dette er en test</b></body></html>");
        editorPane.setBorder(new PageBorder());
        GuiUtil.createFrame(editorPane, 640, 480);
    }
}
