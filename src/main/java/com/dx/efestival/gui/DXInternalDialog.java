/*
 * A JInternalFrame dialog that attaches itself to a parent internal frame and holds the parent
 * open while the dialog exists. With a parent, the constructor registers the dialog as the
 * parent's InternalFrameListener and fetches a DXGlassPane for it. While attached, a closing
 * attempt on the parent switches the parent to DO_NOTHING_ON_CLOSE and saves its earlier close
 * operation. close() detaches the listener, turns off glass-pane event blocking, restores any
 * saved close operation and reselects the parent. The dialog's own closing and closed events both
 * run close(), and a typed Escape disposes the dialog.
 */
package com.dx.efestival.gui;

import com.dx.common.Logger;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class DXInternalDialog extends JInternalFrame implements InternalFrameListener, AWTEventListener, KeyListener {
	
	JInternalFrame parent;
	DXGlassPane parentGlassPane;
	
	/**
	 * Becomes true the first time the parent's closing event is intercepted; it ensures the
	 * parent's real close operation is saved only once and restored by close() only after it was
	 * saved.
	 */
	boolean parentClosed;
	
	/**
	 * The parent's close operation from before it was switched to DO_NOTHING_ON_CLOSE.
	 */
	private int parentCloseOperation;
	
	public DXInternalDialog() {
		this("",null,false,false,false,false);
	}
	
	public DXInternalDialog(JInternalFrame jInternalFrame) {
		this("",jInternalFrame,false,false,false,false);
	}
	
	public DXInternalDialog(String title, JInternalFrame jInternalFrame) {
		this(title,jInternalFrame,false,false,false,false);
	}
	
	public DXInternalDialog(String title, JInternalFrame jInternalFrame, boolean resizable) {
		this(title,jInternalFrame,resizable,false,false,false);	
	}
	
	public DXInternalDialog(String title, JInternalFrame jInternalFrame, boolean resizable,boolean closable) {
		this(title,jInternalFrame,resizable,closable,false,false);	
	}
	
	public DXInternalDialog(String title, JInternalFrame jInternalFrame, boolean resizable,boolean closable,boolean maximizable) {
		this(title,jInternalFrame,resizable,closable,maximizable,false);	
	}
	
	/**
	 * Every shorter constructor delegates here, passing false for each flag it leaves out.
	 */
	public DXInternalDialog(String title, JInternalFrame jInternalFrame, boolean resizable,boolean closable,boolean maximizable,boolean iconifiable) {
		super(title,resizable,closable,maximizable,iconifiable);
		parent = jInternalFrame;
		parentClosed = false;
		
		addKeyListener(this);
		
		
		// Both the closing and the closed event of the dialog itself run close(), so the parent is
		// released whether the dialog is closed by the user or disposed; close() can therefore run
		// more than once for one close.
		this.addInternalFrameListener(new InternalFrameListener() {
			
			@Override
			public void internalFrameDeiconified(InternalFrameEvent e) {
				
			}
			
			@Override
			public void internalFrameDeactivated(InternalFrameEvent e) {
				
			}
			
			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				close();	
			}
			
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				close();	
			}
			
			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				
			}
			
			@Override
			public void internalFrameOpened(InternalFrameEvent e) {
				
			}
			
			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
				
			}
		});
		
		// With a null parent nothing is registered and parentGlassPane stays null; close() returns
		// before touching it in that case.
		if(jInternalFrame != null) {
			parent.addInternalFrameListener(this);
			
			parentGlassPane = DXGlassPane.getDXGlassPane(parent,true);
		}
		
	}
	
	public void close() {
		if(parent == null) {
			return;
		}
		
		//Stop listening to the parent
		parent.removeInternalFrameListener(this);
		
		//Stop blocking events on the parent
		parentGlassPane.setBlockEvents(false);
		
		//Give the parent back its own close operation
		if(parentClosed) {
			// Only restore when internalFrameClosing saved a value; otherwise the field still
			// holds its default of zero.
			parent.setDefaultCloseOperation(parentCloseOperation);
		}
		
	   //Setting back focus
	   try {
			parent.setSelected(true);
	   } catch (PropertyVetoException e) {
		// ignore
	   }
	   
	}
	
	

	@Override
	public void internalFrameOpened(InternalFrameEvent arg0) {
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent arg0) {
		//Should be denied
		if(!parentClosed) {
			// Capture the operation only on the first attempt, so a second attempt does not
			// overwrite the saved value with DO_NOTHING_ON_CLOSE.
			parentCloseOperation = parent.getDefaultCloseOperation();
		}
		parent.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		parentClosed = true;
		Logger.log(Logger.LogType.DEBUG,"Tried to close...");
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent arg0) {
		// If the parent closes anyway, the dialog applies its own default close operation, which
		// fires the dialog's own closing and closed events and so close().
		doDefaultCloseAction();
		
	}

	@Override
	public void internalFrameIconified(InternalFrameEvent arg0) {
		try {
			// Mirrors the parent's iconify onto the dialog; a veto is ignored and the dialog keeps
			// its state.
			setIcon(true);
		} catch (PropertyVetoException e) {

		}
	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent arg0) {
		try {
			setIcon(false);
		} catch (PropertyVetoException e) {
			
		}
		// After following the parent out of the icon state, the dialog takes the selection so it
		// stays in front of its parent.
		setActive();

		
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent arg0) {
		// Whenever the parent is activated, selection is passed to the dialog, keeping the dialog
		// on top while it exists.
		setActive();

	}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent arg0) {
	}
	
	public void setActive() {
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {
		   // ignore
		}
	}

	@Override
	public void eventDispatched(AWTEvent arg0) {
		
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
	   //Escape > Lukke
	   if(e.getKeyChar() == KeyEvent.VK_ESCAPE){
	      dispose();
	   }
		
	}

	@Override
	public void keyPressed(KeyEvent e) { }

	@Override
	public void keyReleased(KeyEvent e) { }

}
