/*
 * Shows a content component in one of two ways, chosen once at construction: inside a new
 * DXInternalDialog centred over the JInternalFrame enclosing parent, or through the PopupDialog of
 * the enclosing DXInternalFrame. open() and close() dispatch on that choice. Each one first
 * updates an optional PopupHost, setting it to this popup or to null. In dialog mode the dialog is
 * already shown by the constructor, and open() only makes it visible again.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.PopupDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class DXPopup implements InternalFrameListener {
	JComponent parent;
	JComponent content;
	String title;
	/**
	 * Optional; when set, open() registers this popup with it and close() clears it.
	 */
	PopupHost host;
	
	boolean useDialog;
	
	PopupDialog popup;
	DXInternalDialog dialog;
	
	
	public DXPopup(JComponent parent,JComponent content) {
		this(parent,content,"",true);
	}
	
	public DXPopup(JComponent parent,JComponent content,String title) {
		this(parent,content,title,true);
	}
	
	/**
	 * In dialog mode an enclosing JInternalFrame must exist, since its location, size and desktop
	 * pane are read directly. The dialog is closable and iconifiable and is disposed on close.
	 */
	public DXPopup(JComponent parent,JComponent content,String title,boolean useDialog) {
		this.parent = parent;
		this.content = content;
		this.useDialog = useDialog;
		
		if(this.useDialog) {
			JInternalFrame parentFrame = (JInternalFrame)GuiUtil.getSuperParent(this.parent,JInternalFrame.class);
			dialog = new DXInternalDialog(title,parentFrame,false,true,false,true);
			dialog.addInternalFrameListener(this);
			
			dialog.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
			
			Container contentPane = dialog.getContentPane();
			((JComponent)contentPane).setBorder(new EmptyBorder(3,3,3,3));
			contentPane.setLayout(new BorderLayout());
			contentPane.add(this.content);
			
			dialog.pack();
			dialog.setVisible(true);
						
			Dimension dialogSize = dialog.getSize();
			Point location = parentFrame.getLocation();
			
			JDesktopPane desktopPane = parentFrame.getDesktopPane();
			Dimension parentSize = parentFrame.getSize();
			
			// Center the dialog over the parent frame
			int nx = Math.max((location.x + (parentSize.width - dialogSize.width)/2),0);
			int ny = Math.max((location.y + (parentSize.height - dialogSize.height)/2),0);
			
			dialog.setLocation(nx, ny);
			desktopPane.add(dialog);
			
			// Selecting the dialog after adding it to the desktop brings it to the front above its
			// parent.
			dialog.setActive();
		} else {
		
			// This mode looks up the enclosing DXInternalFrame with GuiUtil.getParent, unlike the
			// dialog mode, which uses getSuperParent with JInternalFrame.
			popup = PopupDialog.getPopup((JInternalFrame)GuiUtil.getParent(this.parent, DXInternalFrame.class));
		}
	}
	
	public void open() {
		if(this.host != null) {
			host.setPopup(this);
		}
		if(useDialog) {
			dialog.setVisible(true);
		} else {
			popup.addPopup(content);
		}
	}
	
	public void close() {
		if(this.host != null) {
			host.setPopup(null);
		}
		if(useDialog) {
			dialog.dispose();
		} else {
			popup.removePopup(content);
		}
	}

	public JComponent getContent() {
		return content;
	}

	public PopupHost getHost() {
		return host;
	}

	public void setHost(PopupHost host) {
		this.host = host;
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent arg0) {		
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent arg0) {
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent arg0) {
	}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent arg0) {		
	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent arg0) {		
	}

	@Override
	public void internalFrameIconified(InternalFrameEvent arg0) {		
	}

	@Override
	public void internalFrameOpened(InternalFrameEvent arg0) {		
	}

}
