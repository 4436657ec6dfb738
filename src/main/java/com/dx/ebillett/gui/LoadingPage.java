/*
 * Shows a single shared, semi-transparent overlay as the main frame's glass pane while work runs,
 * with a bordered label and an hourglass animation centred on it. showLoading starts the
 * animation, registers an application-wide listener for key and mouse events, and installs the
 * overlay. dispose stops the animation, removes the listener and restores the glass pane saved at
 * construction. While the overlay is shown, key events and most mouse events whose top-level
 * ancestor is the main frame are consumed, and events inside dialogs are left alone. The static
 * silent flag turns showLoading and dispose into no-ops, and the constructor skips all setup when
 * it is set.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.gui.HourGlassAnimator;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class LoadingPage extends JPanel implements AWTEventListener {

    private static LoadingPage instance = null;
    
    private JLabel label = new JLabel();
    private HourGlassAnimator animator = new HourGlassAnimator(label);
    /**
     * This is the frame's glass pane as it was when the instance was built, and dispose puts it
     * back.
     */
    private Component glassPane;
    private static final Dimension PREFERRED_SIZE = new Dimension(250, 50);
    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    
    /**
     * Source-over at 0.7 alpha, so the overlay tints the frame while the content beneath stays
     * visible.
     */
    private static final AlphaComposite INSTANCE = 
        AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .7f);
    private Color bg;
    /**
     * The constructor reads this once, when the single instance is first created. If silent is
     * true then, the label is never set up and glassPane stays null.
     */
    private static boolean silent = false;
   
    private LoadingPage() {
        if (!silent) {
            setOpaque(false);
            
            label.setBorder(new LineBorder(Color.black, 1));
            label.setPreferredSize(PREFERRED_SIZE);
            label.setBackground(Color.white);
            label.setOpaque(true);
            
            bg = getBackground();
            
            
            setLayout(new FlowLayout(FlowLayout.CENTER));
            // The custom layout below replaces the FlowLayout and centres the label at its
            // preferred size.
            setLayout(new Layout());
    
            add(label, null);
    		
            glassPane = GuiUtil.getMainFrame().getGlassPane();
        }
    }
    
    public static void setSilent(boolean b) {
        silent  = b;
    }
    
    public void setText(String s) {
       label.setText(s); 
    }
    
    /**
     * The instance is created on first call, so the silent flag at that moment decides how it is
     * built.
     */
    public static LoadingPage getInstance() {
    	if (instance == null)
    		instance = new LoadingPage();
    	
    	return instance;
    }
    
    public void showLoading(String msg) {
        if (!silent) {
            label.setText(msg);
            label.requestFocusInWindow();
        	
            animator.startAnimation();
        
            // The listener receives every key, mouse and mouse-motion event in the application
            // until dispose removes it.
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            JFrame frame = GuiUtil.getMainFrame();
            frame.setGlassPane(this);
    		// setGlassPane gives the new pane the visibility of the old one, which is usually
    		// hidden, so it must be made visible explicitly.
    		this.setVisible(true);
    		
    		// needed for swing to lay out the glass pane properly
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				invalidate();
    				revalidate();
    				repaint();
    			}
    		});
        }
	}
    
    public void dispose() {
        if (!silent) {
        	animator.stopAninimation();
        	Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            GuiUtil.getMainFrame().setGlassPane(glassPane);
        }
    }
    
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        // The composite is set before the fill, so the background colour is painted at 70% over
        // the frame. The non-opaque setting lets the frame show through.
        g2.setComposite(INSTANCE);
        
        Color orig = g.getColor();
        g.setColor(bg);
        Rectangle bounds = getBounds();
        g2.fillRect(0, 0, bounds.width, bounds.height);
        g.setColor(orig);

        super.paintComponent(g); 
    }
    
    /**
     * This single-component layout tracks the most recently added component and sizes it to its
     * preferred size, centred in the parent.
     */
    private class Layout implements LayoutManager2 {
        
        private Component comp;
        
        public void addLayoutComponent(String name, Component comp) {
            this.comp = comp;
        }

        public void removeLayoutComponent(Component comp) {
            comp = null;
        }

        public Dimension preferredLayoutSize(Container parent) {
            return comp == null ? MINIMUM_SIZE : comp.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return comp == null ? MINIMUM_SIZE : comp.getMinimumSize();
        }

        public void layoutContainer(Container parent) {
            if (comp != null) {
                // return a bounds that is centered horizontally and vertically
                int x = (parent.getWidth())/2 - comp.getPreferredSize().width / 2;
                int y = (parent.getHeight())/2 - comp.getPreferredSize().height / 2;
                int width = comp.getPreferredSize().width;
                int height = comp.getPreferredSize().height;
                Rectangle rectangle = new Rectangle(x, y, width, height);
                comp.setBounds(rectangle);
            }
        }

        public void addLayoutComponent(Component comp, Object constraints) {
            addLayoutComponent((String)null, comp);
        }

        public Dimension maximumLayoutSize(Container target) {
            return comp == null ? MINIMUM_SIZE : comp.getMaximumSize();
        }

        public float getLayoutAlignmentX(Container target) {
            return 0;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0;
        }

        public void invalidateLayout(Container target) {
        }
        
    }

    /**
     * Returns c if it is a dialog. Otherwise it walks up to the top-level container, or to the
     * component sitting directly inside a JDialog. Components in the main frame resolve to the
     * frame itself, and null is returned only for a null argument.
     */
    public Component getAncestor(Component c) {
        if (c instanceof JDialog)
            return c;
        
        for (Component p = c; p != null; p = p.getParent()) {
            Container top = p.getParent();
            
            if (top == null || p.getParent() instanceof JDialog)
                return p;
        } 
        
        return null;
    }
    
    public void eventDispatched(AWTEvent event) {
        Component ancestor = getAncestor((Component)event.getSource());
        // Only events from the main frame's hierarchy are filtered; dialogs stay fully usable.
        if (ancestor != null && ancestor == MainFrame.getMainFrame()) {
            
            
            if (event instanceof MouseEvent) {
                MouseEvent mouseEvent = (MouseEvent) event;
                // Mouse-released events, and events whose ID equals the motion mask value, are
                // left unconsumed. Every other mouse event is consumed.
                if (event.getID() == AWTEvent.MOUSE_MOTION_EVENT_MASK || event.getID() == MouseEvent.MOUSE_RELEASED) {
                } else {
                    mouseEvent.consume();
                }
            } else if (event instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent) event;
                keyEvent.consume();
            } else {
                // Other event types are not consumed, only logged at debug level.
                Logger.log(Logger.LogType.DEBUG, "event was " + event.getClass().getName());
            }
           
        }
    }

    public JLabel getLabel() {
        return label;
    }
}
