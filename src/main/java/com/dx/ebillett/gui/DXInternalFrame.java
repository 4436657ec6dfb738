/*
 * Internal frame for the main desktop pane. It sizes, centres, shows and selects itself through
 * display, and closes itself when the Connection singleton reports a disconnect. dispose
 * unregisters from the connection, releases Proxies for every nested JComponent, removes the frame
 * from the desktop and then calls frameClosing for subclasses. A transfer handler brings the frame
 * forward when a drag passes over it and rejects every drop.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.TransferHandler;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class DXInternalFrame extends JInternalFrame implements ConnectionListener, InternalFrameListener {

	public DXInternalFrame(String title, Component content) {
		this(title, content, false);
	}
	
	/**
	 * Content is optional. When open is true and content is present, the frame is shown at once at
	 * 640x400.
	 */
	public DXInternalFrame(String title, Component content, boolean open) {
		this(title);
		
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		
		if (content != null) {
			pane.add(content, BorderLayout.CENTER);
			
			if (open) {
				display(640, 400);
			}
		}
		
		setTransferHandler(new DummyTransferHandler());
		
		addInternalFrameListener(this);
		Connection.getInstance().addConnectionListener(this);
	}
	
	public void paint(Graphics g) {
		System.currentTimeMillis();
		super.paint(g);
	}
	
	public DXInternalFrame(String title) {
		this(title, true, true, true, true);
	}
	
	public DXInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		Connection.getInstance().addConnectionListener(this);
		
		setFrameIcon(GuiUtil.resize(ImageLoader.loadImageIcon("dx", "ebillett.png"), 16, 16));
		setTransferHandler(new DummyTransferHandler());
	}
	
	/**
	 * Brukes for å vise frame på skjermen
	 * @param width
	 * @param height
	 */
	public void display(int width, int height) {
		display(width, height, false);
	}
	
	/**
	 * Brukes for å vise frame på skjermen
	 * @param width
	 * @param height
	 * @param fitToDesktop
	 */
	public void display(int width, int height, boolean fitToDesktop) {
		JDesktopPane desktop = MainFrame.getDesktopPane();
		desktop.add(this);
		
		Dimension desktopSize = desktop.getSize();
		
		if (fitToDesktop && desktop.isVisible()) {
			// Clamping to the desktop happens only when asked for and when the desktop is visible.
			// For example, 800x600 on a 640x480 desktop becomes 640x480.
			setSize(Math.min(width, desktopSize.width), Math.min(height, desktopSize.height));	
		} else {
			setSize(width, height);	
		}
		
		// Centring uses the requested size, not the clamped one, and never goes negative: a width
		// of 800 on a 640-wide desktop gives max(-80, 0) = 0, while a width of 400 gives 120.
		setLocation( 
				Math.max((desktopSize.width - width) / 2, 0), 
				Math.max((desktopSize.height - height) / 2, 0));
		setVisible(true);

		try {
			// Selection can be vetoed; a veto is ignored, leaving the frame visible but
			// unselected.
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}
	
	/**
	 * Pakker inn komponentene og bestemmer størrelsen basert på content
	 */
	public void display() {
		// pack sizes the frame from its content's preferred sizes, and that size is then passed to
		// display.
		pack();
		
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;
		
		display(width, height);
	}
	
	public void dispose() {
		Connection.getInstance().removeConnectionListener(this);
		
		// Rensk opp alle proxyer
		releaseProxies(this);
		
		super.dispose();
		// Removal from the desktop follows super.dispose, and frameClosing runs last, after the
		// frame has left the pane.
		MainFrame.getDesktopPane().remove(this);
		
		frameClosing();
	}

	/**
	 * Walks the component tree depth-first, releasing each JComponent before its children.
	 * Children that are not JComponents, and anything below them, are skipped.
	 */
	private void releaseProxies(JComponent component) {
		Proxies.release(component);
		for (int i = 0; i < component.getComponentCount(); i++) {
			Component comp = component.getComponent(i);

			if (comp instanceof JComponent) {
				releaseProxies((JComponent) comp);
			}
		}
	}
	
	@Override
	public void connect() throws Exception {
		// Ignore
	}

	@Override
	public void disconnect() {
		// A lost connection closes the frame.
		dispose();
	}

	@Override
	public String getDescription() {
		return null;
	}
	
	/**
	 * Brukes for å overskrives av derived klasser
	 */
	public void frameClosing() {
	}
	
	@Override
	public void internalFrameActivated(InternalFrameEvent e) {
	}
	
	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
	}
	
	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
	}
	
	@Override
	public void internalFrameDeactivated(InternalFrameEvent e) {
	}
	
	@Override
	public void internalFrameDeiconified(InternalFrameEvent e) {
	}
	
	@Override
	public void internalFrameIconified(InternalFrameEvent e) {
	}
	
	@Override
	public void internalFrameOpened(InternalFrameEvent e) {
	}
	
	@SuppressWarnings("serial")
	private class DummyTransferHandler extends TransferHandler {
		
		/**
		 * Runs while a drag hovers over the frame. It activates the frame through the desktop
		 * manager and returns false, so nothing is ever imported.
		 */
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			MainFrame.getDesktopPane().getDesktopManager().activateFrame(DXInternalFrame.this);
			System.out.println("activate frame");
			
			return false;
		}
	}
}
