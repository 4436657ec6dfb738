/*
 * Demo panel whose label shows a counter that goes up by one for each upward gesture and down by
 * one for any other direction. main opens it in a 640x480 frame.
 */
package com.dx.gestures;

import com.dx.common.GuiUtil;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GestureTest extends JPanel implements GestureListener
{
    private int nbr = 0;
    private JLabel label;

    public GestureTest()
    {
        GestureMouseSupport gestureSupport = new GestureMouseSupport();
        gestureSupport.addGestureListener(this);
        // Registered as the panel's mouse listener, so each press and release on the panel ends in
        // gesturePerformed.
        addMouseListener(gestureSupport);

        setLayout(new FlowLayout());
        label = new JLabel("0");
        add(label);
    }

    public static void main(String[] args)
    {
        GuiUtil.createFrame(new GestureTest(), 640, 480);
    }

    @Override
    public void gesturePerformed(GestureMouseSupport source, Gesture gesture)
    {
        if (gesture.getDirection() == Gesture.Direction.UPWARDS)
        {
            nbr++;
        }
        else
        {
            nbr--;
        }
        label.setText(String.valueOf(nbr));
    }
}
