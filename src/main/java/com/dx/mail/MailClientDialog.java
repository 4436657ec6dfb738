/*
 * A modal dialog over the main frame that holds one MailClient. display sizes it to 640×480,
 * centres it and blocks until it is hidden. getMailClient exposes the form.
 */
package com.dx.mail;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;

import javax.swing.JDialog;

/**  
 * Display the MailClient in a jdialog 
 * @see MailClient
 */

public class MailClientDialog extends JDialog{
	
	private MailClient mailClient;

	public MailClientDialog(MailClientListener listener) throws HeadlessException {
		this(listener, null);
	}
	
	public MailClientDialog(MailClientListener listner, String from) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Send epost", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		mailClient = new MailClient(listner, from);		
		content.add(mailClient);
	}
	
	public void display(){		
		setSize(640, 480);
		GuiUtil.center(this);
		// The dialog is modal, so this call returns only after it is hidden or disposed.
		setVisible(true);
	}
	
	public MailClient getMailClient(){
		return mailClient;
	}
}
