/*
 * Lets the user type a message and send it to recipients chosen by a database query given at
 * construction. Pressing Send opens a progress dialog. Its task reads the text area and passes the
 * partner ID, the text, and the query's SQL and arguments to a remote SMS handler. An I/O failure
 * is shown as an error.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SMSSendPanel extends JPanel implements ActionListener 
{
	private JTextArea txtSMS;
	private JButton btnSend;
	private Query query;
	
	public SMSSendPanel(Query query)
	{
		this.query = query;
		setLayout(new BorderLayout());
		txtSMS = new JTextArea();
		add(txtSMS,BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnSend = new JButton("Send");
		pnlButtons.add(btnSend);
		btnSend.addActionListener(this);
		add(pnlButtons,BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == btnSend)
		{
			new RunnableDialog("Sender sms","Sender sms til mottakere", new RunnableTask() 
			{
				
				@Override
				public void run() 
				{
					String text = txtSMS.getText();
					try {
						// Recipients are not chosen in this panel; the query's SQL and arguments
						// are sent with the call. The same text is passed for both message
						// arguments.
						RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(Connection.getInstance().getPartner().getPartnerID(),text,text,true,false,SMSHandler.SMS_CATEGORY.sms,SMSHandler.SMS_TYPE.info,query.sql,query.args);
					} 
					catch (IOException e1) 
					{
						GuiUtil.showError(e1);
					}
				}
			}, true);
		}
	}

}
