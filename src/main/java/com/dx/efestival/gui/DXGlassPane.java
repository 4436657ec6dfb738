/*
 * Blocks mouse and key input to one internal frame and shows itself only while blocking. With
 * blocking on, it registers as an application-wide AWT listener and consumes events whose source
 * sits in that frame's layered pane; turning blocking off hides it and removes the listener.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class DXGlassPane extends JPanel implements AWTEventListener {
    private JInternalFrame frame;
    private JComponent component;
    private boolean blockEvents;

    public static DXGlassPane getDXGlassPane(JInternalFrame frame) {
        return getDXGlassPane(frame, false);
    }

    public static DXGlassPane getDXGlassPane(JInternalFrame frame, boolean blockEvents) {
        DXGlassPane glassPane;
        // Reuses a pane stored on the frame under the "DXGlassPane" client property; otherwise
        // builds a new one, whose constructor applies blockEvents at once.
        if ((glassPane = (DXGlassPane) frame.getClientProperty("DXGlassPane")) == null) {
            glassPane = new DXGlassPane(frame, blockEvents);
        }
        return glassPane;
    }

    public DXGlassPane(JInternalFrame frame) {
        this(frame, false);
    }

    public DXGlassPane(JInternalFrame frame, boolean blockEvents) {
        this.frame = frame;
        // Goes through the setter so a pane created with blocking on starts listening straight
        // away.
        setBlockEvents(blockEvents);
    }

    public void eventDispatched(AWTEvent event) {
        if(blockEvents) {
            Component source = (Component)event.getSource();
            JLayeredPane layeredPane;
            // Only events inside this frame's layered pane are consumed; input to other frames or
            // windows passes through.
            if((layeredPane = (JLayeredPane)GuiUtil.getParent(source, JLayeredPane.class)) != null && layeredPane == frame.getLayeredPane()) {
                if(event instanceof MouseEvent) {
                    ((MouseEvent)event).consume();
                } else if(event instanceof KeyEvent) {
                    ((KeyEvent)event).consume();
                } else {
                    Logger.log(Logger.LogType.DEBUG, "event was " + event.getClass().getName());
                }
            }
        }
    }

    public boolean isBlockEvents() {
        return blockEvents;
    }

    public void setBlockEvents(boolean blockEvents) {
        this.blockEvents = blockEvents;
        setVisible(this.blockEvents);
        if(this.blockEvents) {
            // The listener sees every component's events, so eventDispatched does the filtering by
            // frame.
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
    }
}
