/*
 * Modal dialog, owned by the main frame, with a message label above a progress bar whose range is
 * 0 to size. Callers open it with display() and then push progress and text through the update
 * overloads.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class ProgressDialog extends JDialog {

	private JProgressBar	progressBar;
	private JLabel			lblMessage;
	
	static {
		GuiUtil.disableEscape(ProgressDialog.class);
	}
	
	public ProgressDialog(String title, String message, int size ) throws HeadlessException {
		super(GuiUtil.getMainFrame(), title, true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		Dimension dim = new Dimension(390, 25);
		lblMessage = new JLabel(message);
		lblMessage.setPreferredSize(dim);
		content.add(lblMessage, BorderLayout.NORTH);
		progressBar = new JProgressBar( JProgressBar.HORIZONTAL, 0, size );
		progressBar.setPreferredSize(dim);
		((JComponent)content).setBorder(new EmptyBorder(3, 3, 3, 3));
		content.add( progressBar, BorderLayout.SOUTH );
		File jre6Dir = new File( "jre6" );
		jre6Dir.mkdir();
	}

	/**
	 * Changes only the progress bar's maximum; the window's size is set through the two-argument
	 * setSize in display().
	 */
	public void setSize( int size ) {
		progressBar.setMaximum( size );
		
	}

	public void display() {
		setSize(400, 90);
		GuiUtil.center(this);
		// setVisible(true) on a modal dialog blocks until the dialog closes, so it runs on a
		// separate thread to let display() return and the caller go on updating.
		new Thread(new Runnable(){
			public void run() {
				setVisible(true);
			}
		}).start();
	}

	public void update( int progress ) {
		progressBar.setValue(progress);
		
	}

	public void update( String message ) {
		lblMessage.setText(message);
		
	}

	
	
}
