/*
 * Turns a mouse press and release pair into a Gesture for registered listeners. mousePressed
 * starts a new Gesture at the press point. mouseReleased finishes it at the release point and
 * passes it to each listener in registration order. Clicks, enters and exits are ignored.
 */
package com.dx.gestures;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

public class GestureMouseSupport implements MouseListener
{
    private Gesture currentGesture;
    private ArrayList<GestureListener> listeners = new ArrayList<GestureListener>();

    public void addGestureListener(GestureListener listener)
    {
        listeners.add(listener);
    }

    public void removeGestureListener(GestureListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // Each press replaces the previous gesture.
        currentGesture = new Gesture(e.getPoint());
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        currentGesture.gestureFinished(e.getPoint());

        // Listeners are called in the order they were added, and one added twice is called twice.
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).gesturePerformed(this, currentGesture);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }
}
