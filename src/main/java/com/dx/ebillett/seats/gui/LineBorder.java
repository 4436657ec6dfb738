package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A LineBorder is used to mimic a simple rectangle with
 * a line color of black, or the seats table focus color when
 * painted on a table cell renderer. The box will only be drawn as
 * defined by the parameters passed in when constructing
 * the LineBorder.
 *
 **/
public class LineBorder implements Border {

    private boolean north=false;
    private boolean south=false;
    private boolean east=false;
    private boolean west=false;
    private Insets insets;

    /**
     * Construct a new LineBorder with insets of 0 on all sides
     * @param n True if the north edge of the line should be drawn
     * @param s True if the south edge of the line should be drawn
     * @param e True if the east edge of the line should be drawn
     * @param w True if the west edge of the line should be drawn
     */
    public LineBorder(boolean n,boolean s,boolean e,boolean w)
    {
        this(n,s,e,w,new Insets(0,0,0,0));
    }

    /**
     * Construct a new LineBorder with the insets specified.
     * @param n True if the north edge of the line should be drawn
     * @param s True if the south edge of the line should be drawn
     * @param e True if the east edge of the line should be drawn
     * @param w True if the west edge of the line should be drawn
     * @param ins The Insets objects for this border
     */
    public LineBorder(boolean n,boolean s,boolean e,boolean w,Insets ins)
    {
        north=n;
        south=s;
        east=e;
        west=w;
        insets=ins;
    }

    /**
     * Paint the lineborder on the component specified on the graphics context 
     * provided at the coordinate values provided.
     * @param c The component to draw borders for
     * @param g The graphics object to do the drawing with
     * @param x The x position of the component
     * @param y The y postition of the component
     * @param width The width of the component
     * @param height The height of the component
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Color orig=g.getColor();
        // Cell renderers get the seats table focus color, any other component black.
        if(c instanceof DefaultTableCellRenderer) {
        	g.setColor(SeatsTable.focusedColor);
        } else {
        	g.setColor(Color.black);
        }
        // Lines run to width and height rather than x+width and y+height, so they match the
        // component bounds only when x and y are 0.
        if(north) g.drawLine(x,y,width,y);
        if(south) g.drawLine(x,height-1,width,height-1);
        if(west) g.drawLine(x,y,x,height);
        if(east)  g.drawLine(width-1,y,width-1,height);
        // The original color is restored so later painting on the shared Graphics is unaffected.
        g.setColor(orig);
    }

    /**
     * Get the insets for this border
     */
    public Insets getBorderInsets(Component c)
    {
        // The same Insets instance passed in is returned on every call, so changing it changes
        // this border.
        return insets;
    }

    /**
     * false since this border is not opaque
     * @return false
     */
    public boolean isBorderOpaque()
    {
        return false;
    }

}
