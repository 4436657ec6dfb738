package com.dx.gestures;

/**
 * Told when a mouse gesture has been made.
 */
public interface GestureListener
{
    /**
     * Called once for each finished gesture, together with the object that reported it.
     */
    void gesturePerformed(GestureMouseSupport source, Gesture gesture);
}
