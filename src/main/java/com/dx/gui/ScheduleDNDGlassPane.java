/*
 * Draws a vertical black line over a Schedule during a drag by installing itself as the main
 * frame's transparent glass pane. display stores the line's x offset, saves the frame's existing
 * glass pane on first use and swaps this pane in; update moves the line and repaints; dispose puts
 * the saved pane back. Call display first, since it sets the location that paint and update rely
 * on.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ScheduleDNDGlassPane extends JPanel {
    
    private Schedule schedule;
    private Component origGlassPane;
    private JFrame frame;
    private boolean displaying = false;
    private Point location;
    
    public ScheduleDNDGlassPane(Schedule schedule) {
        this.schedule = schedule;
        setOpaque(false);
    }
    
    public void paint(Graphics g) {
        super.paint(g);
        
        Point screen = schedule.getLocationOnScreen();
        
        frame = GuiUtil.getMainFrame(schedule);
        Point frameLocation = frame.getContentPane().getLocationOnScreen();
        // The schedule's position relative to the frame's content pane, shadowing the field. For
        // example, schedule at screen (300,200) and content pane at (100,50) gives (200,150); with
        // a stored x of 40 the line runs at x 240 from y 150 down by the schedule's height.
        Point location = new Point(screen.x - frameLocation.x, screen.y - frameLocation.y);
        
        Rectangle bounds = schedule.getBounds();
        
        g.setColor(Color.black);
        g.drawLine(this.location.x + location.x, location.y, this.location.x + location.x, location.y + bounds.height); 
    }

    public void display(Point location) {
        this.location = location;
        if (frame == null) {
            frame = GuiUtil.getMainFrame(schedule);
            // The frame's glass pane is captured only once, so repeated display calls never save
            // this pane as the one dispose restores.
            origGlassPane = frame.getGlassPane();
        }
        frame.setGlassPane(this);
        setVisible(true);
        
        displaying = true;
        
        // Layout and repaint are queued to run after the pane has been installed and made visible.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                invalidate();
                revalidate();
                repaint();
            }
        });
    }

    public boolean isDisplaying() {
        return displaying;
    }

    public void update(Point location) {
        this.location = location;
        repaint();
    }

    public void dispose() {
        frame.setGlassPane(origGlassPane);
        displaying = false;
    }
}
