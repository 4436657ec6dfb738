package com.dx.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 *
 * A class which makes it easy to create cool animated components.
 * It takes care of "frame flipping", so when you implement it,
 * you just need to override the "paintFrame" method.
 * By default it uses 25 FPS, but you can create a subclass and the
 * superconstructor with an int parametter if you need more or less FPS.
 *
 * You need to call the start() method to start the timer doing
 * the animation.
 */
public abstract class AnimatedComponent extends JComponent implements ActionListener, ComponentListener
{
    private boolean animating = true;
    private Image image;
    private int fps;
    private Timer timer;
    private long lastUpdate = 0;
    private double updateFrequency;
    private Graphics2D gfx;

    /**
     * Creates a AnimatedComponent
     * running default 25 FPS.
     */
    protected AnimatedComponent()
    {
        this(25);
    }

    /**
     * Creates a AnimatedComponent
     * running specified FPS.
     */
    protected AnimatedComponent(int fps)
    {
        this.fps = fps;
        setOpaque(true);
        // The 10 ms tick is faster than any likely frame interval; actionPerformed skips ticks
        // until a full frame period has passed.
        timer = new Timer(10, this);
        // Frame period in milliseconds: 25 fps gives 40.0 ms. An fps of zero produces Infinity, so
        // no frame would ever be painted.
        updateFrequency = 1000.0 / fps;
        addComponentListener(this);
    }

    /**
     * Starts the animation
     */
    public void start()
    {
        timer.start();
    }

    /**
     * Stops the animation
     */
    public void stop()
    {
        timer.stop();
    }

    /**
     * Overriden to use double buffering
     */
    public void update(Graphics g)
    {
    }

    /**
     * Overriden to use the instance image for
     * double buffering.
     */
    public void paintComponent(Graphics g)
    {
        if (image != null)
        {
            g.setColor(Color.white);
            g.drawImage(image, 0, 0, this);
        }
    }

    /**
     * This is one of the two method you need to implement,
     * the other is {@link #invalidate}>
     * This is the method that will be called every time
     * to update the "frame".
     */
    protected abstract void paintFrame(Graphics2D gfx);

    /**
     * This is one of the two method you need to implement,
     * the other is {@link #paintFrame}>
     * This method should trigger the creation of normal
     * objects ready to begin moving on the frame
     * This method should reset any change done by the paintFrame method
     * This method will be called in the beginning and every time the user
     * resizes the frame.
     */
    public void invalidate()
    {
        // The buffer is kept so frame painting continues; a resize or show creates a new one.
        super.invalidate();
    }

    /**
     * ActionListener implementation.
     */
    public void actionPerformed(ActionEvent e)
    {
        long now = System.currentTimeMillis();

        // At 25 fps with 10 ms ticks, roughly every fourth tick paints a frame.
        if (now - lastUpdate >= updateFrequency)
        {
            lastUpdate = now;

            // No frame is drawn until a buffer exists, which happens when the component is shown
            // or resized.
            if (image != null)
            {
                paintFrame(gfx);
                // Flushes pending drawing to the screen so the animation stays smooth on platforms
                // that buffer graphics commands.
                Toolkit.getDefaultToolkit().sync();
                repaint();
            }
        }
    }

    /**
     * ComponentListener implementation.
     */
    public void componentResized(ComponentEvent e)
    {
        // A fresh buffer of the new size is needed on every resize.
        image = createImage(getWidth(), getHeight());
        gfx = (Graphics2D) image.getGraphics();
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
        if (image == null)
        {
            image = createImage(getWidth(), getHeight());
            gfx = (Graphics2D) image.getGraphics();
        }
    }

    public void componentHidden(ComponentEvent e)
    {
    }
}
