/*
 * Stacks popup components over a JInternalFrame by installing itself as that frame's glass pane,
 * one instance per frame kept in the frame's client property. The newest popup sits in a bordered
 * panel placed at the top centre through XYLayout, while earlier ones in panels are only printed
 * beneath it in paint(). While any popup is shown, an AWT event listener consumes mouse and key
 * events aimed at the frame's layered pane. The frame is enlarged when a popup needs it and
 * restored to its recorded size when the last popup is removed.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class PopupDialog extends JPanel implements AWTEventListener, ComponentListener, InternalFrameListener {

	private JInternalFrame			frame;
	public JComponent				popup;
	/**
	 * Extra height, in pixels, added to the popup's preferred height when the frame must grow to
	 * fit it.
	 */
	private int						frameHeader				= 50;
	/**
	 * Handed to GuiUtil.runSwingSafeLater by doRepaint, so layout and repaint are requested after
	 * each change.
	 */
	private Runnable repaintRunnable = new Runnable() {
		public void run() {
			invalidate();
			revalidate();
			repaint();
		}
	};
	private XYLayout				xyLayout;
	{
		xyLayout = new XYLayout();
	}
	private JPanel					panel;
	private Rectangle				frameOrigSize;
	/**
	 * Every added popup in order of adding; the current one is placed in panel and the rest are
	 * printed behind it.
	 */
	private LinkedList<JComponent>	panels;

	public static void addPopup( JComponent parent, JComponent comp ) {
	}

	/**
	 * Returns the instance stored on the frame, or creates one; the constructor stores itself
	 * there, so later calls for the same frame get that instance.
	 */
	public static PopupDialog getPopup( JInternalFrame frame ) {
		PopupDialog popup = (PopupDialog) frame.getClientProperty("popupDialog");
		if (popup == null) {
			return new PopupDialog(frame);
		}
		return popup;
	}

	private PopupDialog(JInternalFrame frame) {
		setLayout(xyLayout);
		this.frame = frame;
		setOpaque(false);
		this.panels = new LinkedList<JComponent>();
		panel = new JPanel(new BorderLayout());
		panel.setBorder(new LineBorder(false, true, true, true, new Insets(2, 2, 2, 2)));
		frame.setGlassPane(this);
		frame.putClientProperty("popupDialog", this);
	}

	private Point calculateLocation( JComponent c ) {
		// Centres horizontally on the frame with y fixed at 0; a 400px wide frame and a 200px wide
		// component give x = 200 - 100 = 100.
		int x = (frame.getBounds().width / 2) - c.getPreferredSize().width / 2;
		return new Point(x, 0);
	}

	private void display() {
		setVisible(true);
		Toolkit.getDefaultToolkit().addAWTEventListener(this,
				AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		frame.addComponentListener(this);
		frame.addInternalFrameListener(this);
		// Frame bounds at display time; hideDialog restores this width and height after addPopup
		// may have grown the frame.
		frameOrigSize = frame.getBounds();
		add(panel, new Point(0, 0));
	}

	private void hideDialog() {
		setVisible(false);
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		frame.removeComponentListener(this);
		Rectangle cb = frame.getBounds();
		// Keeps the frame's current position but returns it to the recorded size.
		frame.setBounds(cb.x, cb.y, frameOrigSize.width, frameOrigSize.height);
		remove(panel);
	}

	private void doRepaint() {
		GuiUtil.runSwingSafeLater(repaintRunnable);
	}

	public void addPopup( JComponent c ) {

		panels.addLast(c);
		// The first popup turns the glass pane on and starts intercepting events; a later one
		// replaces the shown popup in panel, while the earlier one stays in panels.
		if (popup == null) {
			display();
		} else {
			panel.remove(popup);
		}
		popup = c;
		panel.add(popup, BorderLayout.CENTER);

		xyLayout.update(panel, calculateLocation(panel));
		// Grows the frame when it is shorter than the popup plus frameHeader, e.g. a 300px popup
		// in a 320px frame sets the height to 350; it never shrinks here.
		if (popup.getPreferredSize().height + frameHeader > frame.getHeight()) {
			Rectangle fs = frame.getBounds();
			frame.setBounds(fs.x, fs.y, fs.width, popup.getPreferredSize().height + frameHeader);
		}
		doRepaint();
	}

	public void removePopup( JComponent c ) {
		panels.remove(c);
		panel.remove(popup);
		// When the removed component was the one shown, the newest remaining one takes its place;
		// otherwise the same popup is put back into panel.
		if (panels.indexOf(popup) == -1) {
			if (panels.size() > 0) {
				popup = panels.getLast();
			} else {
				popup = null;
			}
		}
		if (popup != null) {
			panel.add(popup, BorderLayout.CENTER);
		} else {
			// With no popups left, the event and component listeners come off and the frame size
			// is restored.
			hideDialog();
		}
		doRepaint();
	}

	@Override
	public void paint( Graphics g ) {

		// Earlier popups are drawn first at their own centred spots, each with a 1px outline, so
		// super.paint draws the current panel over them.
		for (JComponent comp : panels) {
			if (comp != popup) {
				Point p = calculateLocation(comp);
				g.translate(p.x, p.y);
				comp.print(g);
				g.translate(-p.x, -p.y);
				((Graphics2D) g).setStroke(new BasicStroke(1));
				g.drawRect(p.x - 1, -1, comp.getPreferredSize().width + 1, comp.getPreferredSize().height + 1);
			}
		}
		super.paint(g);
	}

	public void eventDispatched( java.awt.AWTEvent event ) {

		Component parent = GuiUtil.getParent(((Component) event.getSource()), JLayeredPane.class);
		// Only events whose nearest JLayeredPane ancestor is this frame's layered pane are
		// consumed; events for other windows pass through.
		if (parent == null || parent != frame.getLayeredPane()) {
			return;
		}
		if (event instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) event;
			mouseEvent.consume();
		} else if (event instanceof KeyEvent) {
			KeyEvent keyEvent = (KeyEvent) event;
			keyEvent.consume();
		}
	}

	public void componentResized( ComponentEvent e ) {
		// Keeps the panel centred when the frame's width changes.
		xyLayout.move(panel, calculateLocation(panel));
		doRepaint();
	}

	public void componentMoved( ComponentEvent e ) {
		doRepaint();
	}

	public void componentShown( ComponentEvent e ) {}

	public void componentHidden( ComponentEvent e ) {}

	public void internalFrameOpened( InternalFrameEvent e ) {}

	public void internalFrameClosing( InternalFrameEvent e ) {}

	public void internalFrameClosed( InternalFrameEvent e ) {}

	public void internalFrameIconified( InternalFrameEvent e ) {}

	public void internalFrameDeiconified( InternalFrameEvent e ) {}

	public void internalFrameActivated( InternalFrameEvent e ) {}

	public void internalFrameDeactivated( InternalFrameEvent e ) {}

}
