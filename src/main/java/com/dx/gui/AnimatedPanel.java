/*
 * Panel around one component that slides open or shut by limiting painting to an animated height.
 * rollOut grows that height on a new thread, and rollIn shrinks it. getBounds and paint report and
 * clip to that height instead of the real one. Each frame waits 50 ms, and the step size triples
 * from frame to frame.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AnimatedPanel extends JPanel
{
    /**
     * Starts at 0, so the panel paints nothing until it is rolled out.
     */
    private int height = 0;
    private RollOut rollOut;
    private RollIn rollIn;

    /**
     * Delay between animation frames.
     */
    private final static int MILLISECONDS = 50;

    public AnimatedPanel(Component component)
    {
        super(new BorderLayout());

        add(component, BorderLayout.CENTER);

        rollIn = new RollIn();
        rollOut = new RollOut();
    }

    public void rollOut()
    {
        // Each call starts a new thread, and these threads are not coordinated with one another.
        new Thread(rollOut).start();
    }

    public void rollIn()
    {
        // Off the event thread the caller blocks until RollIn notifies, so rollIn returns only after
        // the panel has been collapsed. On the event thread it returns at once so repaints can run.
        if (SwingUtilities.isEventDispatchThread())
        {
            new Thread(rollIn).start();
            return;
        }

        // The lock is held while the thread starts, so RollIn cannot reach notify before this
        // caller is waiting. wait releases the lock so RollIn can enter.
        synchronized (rollIn)
        {
            new Thread(rollIn).start();

            try
            {
                rollIn.wait();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private class RollOut implements Runnable
    {
        public void run()
        {
            int i = 0;
            // Target height is read once, at the start.
            int prefferedHeight = AnimatedPanel.this.getPreferredSize().height;

            while (i < prefferedHeight)
            {
                // i goes 0, 1, 3, 9, 27, 81. With a preferred height of 100 the painted heights
                // are 1, 3, 9, 27, 81, 100, which takes six frames.
                i += i == 0 ? 1 : i + i;

                AnimatedPanel.this.height = Math.min(i, prefferedHeight);
                AnimatedPanel.this.repaint();

                try
                {
                    Thread.sleep(MILLISECONDS);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    private class RollIn implements Runnable
    {
        public void run()
        {
            // Synchronized on the same object the caller waits on, so the notify below reaches it.
            synchronized (rollIn)
            {
                int i = 0;
                int prefferedHeight = AnimatedPanel.this.getPreferredSize().height;

                while (i < prefferedHeight)
                {
                    i += i == 0 ? 1 : i + i;

                    // Each frame subtracts the current step (1, 3, 9, ...) from the current
                    // height.
                    AnimatedPanel.this.height -= Math.max(i, 0);
                    AnimatedPanel.this.repaint();

                    try
                    {
                        Thread.sleep(MILLISECONDS);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }

                // Wakes a caller blocked in rollIn off the event thread.
                rollIn.notify();
            }
        }
    }

    public Rectangle getBounds(Rectangle rv)
    {
        Rectangle bounds = getBounds();
        return new Rectangle(bounds.x, bounds.y, bounds.width, height);
    }

    public void paint(Graphics graphics)
    {
        // Paints into a copy so the narrowed clip does not leak back to the caller's Graphics.
        Graphics g = graphics.create();

        Rectangle bounds = g.getClipBounds();
        // Keeps the clip's x, y and width but limits its height to the animated height.
        g.setClip(bounds.x, bounds.y, bounds.width, height);

        super.paint(g);
    }
}
