/*
 * A Swing compose form for one mail: address rows for sender, To, Cc and Bcc, a subject field, an
 * attachment strip, a word-wrapped message area, and Send and Cancel buttons. Both buttons hand
 * the whole panel to a MailClientListener, which reads the values back through the getters, as
 * main does with Mail.configure. Address rows hold free text that is split on commas or semicolons
 * only when read. When no sender is given, a background thread asks the remote MailSender for its
 * reply-to address. Attachments are built on a worker thread and added to the strip on the event
 * thread.
 */
package com.dx.mail;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.gui.BigToggleFocusButton;
import com.dx.gui.LineBorder;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class MailClient extends JPanel implements ActionListener {
	private AddressEntry from;
	private AddressEntry to;
	private AddressEntry cc;
	private AddressEntry bcc;
	private JTextField txtSubject;
	private JTextArea txtMessage;
	private static final int TEXTFIELD_WIDTH = 350;
	private AttachmentPanel attachments;
	/**
	 * actionPerformed calls this without a null check, so a null listener fails on the first
	 * button press.
	 */
	private MailClientListener listner;
	private JButton btnSnd;
	private JButton btnCancel;
	
	public MailClient(MailClientListener listener){
		this(listener, null);
	}
	
	public MailClient(MailClientListener listner, String from){		
		this.listner = listner;
		this.from = new AddressEntry("Fra");
		// With no sender given, the reply-to address is fetched on its own thread so the
		// constructor does not wait for the remote call. The From row stays empty until the reply
		// arrives, and a failure is shown as an error dialog rather than thrown.
		if(from == null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// This goes through addAddress, so anything typed before the reply arrives
						// is kept and joined with "; ".
						MailClient.this.from.addAddress(RemoteHttpProxy.getInstance(MailSender.class).getReplyTo());
					}catch(Exception ex) {
						GuiUtil.showError(ex);
					}
				}
			}).start();
		}else {
			this.from.addAddress(from);
		}
		
		JPanel pnlAddressFields = new JPanel();	
		pnlAddressFields.setLayout(new BoxLayout(pnlAddressFields, BoxLayout.Y_AXIS));		
		to = new AddressEntry("Til");
		cc = new AddressEntry("Kopi");
		bcc = new AddressEntry("Blindkopi");
		
		pnlAddressFields.add(this.from);
		pnlAddressFields.add(to);
		pnlAddressFields.add(cc);
		pnlAddressFields.add(bcc);
		
		JPanel pnlSubject = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));		
		JLabel lblSubject = new JLabel("Emne");
		// Every label is 80 pixels wide, so the fields in all rows start at the same x position.
		lblSubject.setPreferredSize(new Dimension(80, lblSubject.getPreferredSize().height));
		pnlSubject.add(lblSubject);
		
		txtSubject = new JTextField();
		txtSubject.setPreferredSize(new Dimension(TEXTFIELD_WIDTH + 42, txtSubject.getPreferredSize().height));
		pnlSubject.add(txtSubject);
		pnlAddressFields.add(pnlSubject);
		
		attachments = new AttachmentPanel();
		pnlAddressFields.add(attachments);
		
		// The stacked rows sit in NORTH at their preferred height, while the message area in
		// CENTER takes all remaining space.
		setLayout(new BorderLayout());	
		add(pnlAddressFields, BorderLayout.NORTH);		
		txtMessage = new JTextArea();
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		
		add(new JScrollPane(txtMessage), BorderLayout.CENTER);
		
		setBorder(new EmptyBorder(3, 3, 3, 3));
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));	
		btnSnd = new JButton("Send");
		btnCancel = new JButton("Avbryt");
		
		btnSnd.addActionListener(this);
		btnCancel.addActionListener(this);
		
		pnlButtons.add(btnSnd);
		pnlButtons.add(btnCancel);
		
		add(pnlButtons, BorderLayout.SOUTH);				
	}
	
	public void setShowFrom(boolean show){
		from.setVisible(show);
	}
	
	public void setShowTo(boolean show){
		to.setVisible(show);
	}
	
	public void setShowCc(boolean show){
		cc.setVisible(show);
	}
	
	public void setShowBcc(boolean show){
		bcc.setVisible(show);
	}
	
	/**
	 * Only the first token of the From row becomes an Address. For example, "a@x; b@y" gives
	 * Address("a@x"), and an empty row gives null.
	 */
	public Address getFrom(){
		ArrayList<Address> addresses = from.getAddressAddresses();
		if(addresses != null && addresses.size() > 0)
			return addresses.get(0);
		return null;
	}
	
	/**
	 * Tokens are returned as typed and not trimmed, so "a@x; b@y" yields "a@x" and " b@y".
	 */
	public List<String> getTo(){
		return to.getAddresses();
	}
	
	public List<String> getCc(){
		return cc.getAddresses();
	}
	
	public List<String> getBcc(){
		return bcc.getAddresses();
	}
	
	public String getSubject(){
		return TextUtil.forceIso8859(txtSubject.getText());
	}
	
	public String getMessage(){
		return TextUtil.forceIso8859(txtMessage.getText());
	}
	
	public List<Attachment> getAttachments(){
		return attachments.getAttachments();
	}
	
	/**
	 * The attachment is wrapped in an AttachmentEntry, so it shows in the strip and can be removed
	 * with the Delete key like a picked file.
	 */
	public void addAttachment(Attachment attachment){
		attachments.addAttachment(new AttachmentEntry(attachments, attachment));
	}
	
	/**
	 * Only Send and Cancel register this listener, so any source other than Send is treated as
	 * Cancel.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == btnSnd){
			listner.sendMail(this);
		}else{
			listner.cancel(this);
		}
	}
	
	public void addTo(String mailAddr) {
		to.addAddress(mailAddr);
	}
	
	/**
	 * setAddress appends through addAddress instead of replacing. A row holding "a@x" followed by
	 * setTo([b@y]) ends up as "a@x; b@y".
	 */
	public void setTo(List<String> to) {
		this.to.setAddress(to);
	}
	
	public void setCc(ArrayList<String> cc) {
		this.cc.setAddress(cc);
	}
	
	public void setBcc(List<String> bcc) {
		this.bcc.setAddress(bcc);
	}
	
	public void setSubject(String subject) {
		txtSubject.setText(subject);		
	}
	
	/**
	 * One labelled row with a free-text field and a "..." button that opens the multi-line
	 * EditAddressDialog on the same field.
	 */
	private class AddressEntry extends JPanel{
		private JTextField txtAddress;
		
		public AddressEntry(String name){
			super(new FlowLayout(FlowLayout.LEFT, 2, 2));
			JLabel lblName = new JLabel(name);
			lblName.setPreferredSize(new Dimension(80, lblName.getPreferredSize().height));
			add(lblName);
			
			txtAddress = new JTextField();	
			txtAddress.setPreferredSize(new Dimension(TEXTFIELD_WIDTH, txtAddress.getPreferredSize().height));
			add(txtAddress);
			
			BigToggleFocusButton btnMore = new BigToggleFocusButton(new MoreAction(txtAddress));
			btnMore.setPreferredSize(new Dimension(btnMore.getPreferredSize().width, 20));
			add(btnMore);
		}
		
		/**
		 * Commas are turned into semicolons before splitting, so both separators work.
		 * StringTokenizer drops empty pieces, so "a@x;;b@y" gives two entries and blank text gives
		 * an empty list. Pieces made only of spaces are still kept.
		 */
		public ArrayList<String> getAddresses(){
			String addresses = txtAddress.getText().replace(",", ";");
			StringTokenizer tokenizer = new StringTokenizer(addresses, ";");
			ArrayList<String> result = new ArrayList<String>();
			while(tokenizer.hasMoreTokens())
				result.add(tokenizer.nextToken());
			return result;				
		}
		
		/**
		 * Uses the same split as getAddresses, but wraps each token in an Address.
		 */
		public ArrayList<Address> getAddressAddresses(){
			String addresses = txtAddress.getText().replace(",", ";");
			StringTokenizer tokenizer = new StringTokenizer(addresses, ";");
			ArrayList<Address> result = new ArrayList<Address>();
			while(tokenizer.hasMoreTokens())
				result.add(new Address(tokenizer.nextToken()));
			return result;	
		}
		
		/**
		 * Text that is blank, including spaces only, is replaced. Otherwise the address is
		 * appended: "a@x" plus "b@y" gives "a@x; b@y".
		 */
		public void addAddress(String address){
			if(txtAddress.getText().trim().length() == 0){
				txtAddress.setText(address);
			}else{
				txtAddress.setText(String.format("%s; %s", txtAddress.getText(), address));
			}
		}
		
		public void setAddress(List<String> to) {
			for(int i=0; i<to.size(); i++) {
				String address = to.get(i);
				addAddress(address);
			}
		}
	}
	
	/**
	 * A labelled strip of AttachmentEntry labels with a button that opens the file chooser. The
	 * order of the strip's components is the order getAttachments returns.
	 */
	private class AttachmentPanel extends JPanel{
		private JPanel attachments;
		
		public AttachmentPanel(){
			super(new FlowLayout(FlowLayout.LEFT, 2, 2));		
			
			attachments = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
			
			JLabel lblName = new JLabel("Vedlegg");
			lblName.setPreferredSize(new Dimension(80, lblName.getPreferredSize().height));
			add(lblName);						
			// The strip is fixed at the address-field width and 20 pixels high.
			attachments.setPreferredSize(new Dimension(TEXTFIELD_WIDTH, 20));			
			add(attachments);			
			
			JButton btnAdd = new BigToggleFocusButton(new OpenAttachmentAction(this));				
			btnAdd.setPreferredSize(new Dimension(btnAdd.getPreferredSize().width, 20));
			add(btnAdd);
				
			attachments.setBorder(new LineBorder(Color.lightGray, true, true, true, true, new Insets(0, 0, 0, 0)));
		}
		
		/**
		 * Relayout and repaint run right away, so the strip closes the gap left by the removed
		 * entry.
		 */
		public void delete(AttachmentEntry attachmentEntry){
			attachments.remove(attachmentEntry);
			invalidate();
			revalidate();
			repaint();
		}
		
		/**
		 * This is called on the event thread, also from OpenAttachmentAction, and the relayout is
		 * queued onto the event thread.
		 */
		public void addAttachment(AttachmentEntry attachmentEntry){
			attachments.add(attachmentEntry);
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					invalidate();
					revalidate();
					repaint();
				}
			});
			
		}
		
		/**
		 * Every child of the strip is cast to AttachmentEntry, so the strip must hold nothing
		 * else.
		 */
		public List<Attachment> getAttachments(){
			ArrayList<Attachment> ret = new ArrayList<Attachment>();
			for(int i=0; i<attachments.getComponentCount(); i++){
				ret.add(((AttachmentEntry)attachments.getComponent(i)).attachment);				
			}
			return ret;
		}
	}
	
	private class OpenAttachmentAction extends GenericAction{
		private JFileChooser fileChooser;
		private AttachmentPanel panel;
		
		public OpenAttachmentAction(AttachmentPanel panel){
			super("...", "Legg til vedlegg");
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			// The chooser is created on first use and then reused, so it keeps the folder from the
			// previous pick.
			if(fileChooser == null){
				fileChooser = new JFileChooser();
			}
			
			if(fileChooser.showOpenDialog(MailClient.this) == JFileChooser.APPROVE_OPTION){
				final File file = fileChooser.getSelectedFile();
				
				// The Attachment is built off the event thread, and the entry is added back on the
				// event thread with invokeLater. If an IOException occurs, the error is shown and
				// nothing is added.
				new Thread(new Runnable(){
					public void run() {
						try {
							final Attachment attachment = new Attachment(file);
							SwingUtilities.invokeLater(new Runnable(){
								public void run(){
									panel.addAttachment(new AttachmentEntry(panel, attachment));
								}
							});
						}catch(IOException ex) {
							GuiUtil.showError(ex);
						}						
					}					
				}).start();
			}		
		}		
	}
	
	/**
	 * A focusable label: clicking it requests focus, focus marks it selected, and releasing the
	 * Delete key while it has focus removes it from its panel.
	 */
	private class AttachmentEntry extends JLabel implements FocusListener{
		private AttachmentPanel panel;
		private Attachment attachment;
		private boolean selected = false;
		
		public AttachmentEntry(AttachmentPanel panel, Attachment attachment){
			this.panel = panel;
			this.attachment = attachment;
			setText(attachment.getName());
			
			setFocusable(true);
			setBackground(Util.background);
			addFocusListener(this);
			setIcon(ImageLoader.loadImageIcon("icons/10x10/1", "14.png"));
			setBorder(new EmptyBorder(2, 2, 2, 4));
			
			addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
					// The focus request is deferred until the current mouse event has been
					// processed.
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							requestFocusInWindow();
						}						
					});
				}
			});
		}
		
		/**
		 * Only a released Delete key is acted on here.
		 */
		protected void processKeyEvent(KeyEvent e){
			if(e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_DELETE){
				panel.delete(this);
			}
		}

		public void focusGained(FocusEvent e) {
			selected = true;
			setForeground(Color.white);
			getParent().invalidate();
			getParent().repaint();
		}

		public void focusLost(FocusEvent e) {
			selected = false;
			setForeground(Color.black);
			// The parent can be null here when delete has already removed this entry from the
			// strip.
			if(getParent() != null){
				getParent().invalidate();
				getParent().repaint();
			}
		}
		
		/**
		 * Opacity follows selected, so the background colour is filled only while the entry has
		 * focus.
		 */
		public void paint(Graphics g){
			setOpaque(selected);
			super.paint(g);
		}
	}
	
	private class MoreAction extends GenericAction{
		private JTextField textField;
		
		public MoreAction(JTextField textField){
			super("...", "Rediger addresser");
			this.textField = textField;		
		}

		/**
		 * display returns null on Cancel or when the dialog is closed, which leaves the field
		 * unchanged. OK replaces the field's whole text with the edited text.
		 */
		public void actionPerformed(ActionEvent e) {
			String addresses = new EditAddressDialog(textField).display();
			if(addresses != null){
				textField.setText(addresses);
			}
		}				
	}
	
	private class EditAddressDialog extends JDialog implements ActionListener{
		private JButton btnOK = new JButton("OK");
		private JButton btnCancel = new JButton("Avbryt");
		private JTextArea txtAddresses = new JTextArea();	
		private String addresses = null;
		
		public EditAddressDialog(JTextField textField) throws HeadlessException {
			// The dialog is modal and owned by the frame registered through GuiUtil.setMainFrame.
			super(GuiUtil.getMainFrame(), "Rediger addresser", true);
			
			txtAddresses.setText(textField.getText());
			txtAddresses.setLineWrap(true);
			txtAddresses.setWrapStyleWord(true);
			
			Container content = getContentPane();
			content.setLayout(new BorderLayout());
			
			content.add(new JScrollPane(txtAddresses), BorderLayout.CENTER);
			
			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			pnlButtons.add(btnOK);
			pnlButtons.add(btnCancel);
			
			btnOK.addActionListener(this);
			btnCancel.addActionListener(this);
			
			content.add(pnlButtons, BorderLayout.SOUTH);
		}
		
		/**
		 * setVisible(true) on a modal dialog blocks until dispose, so addresses is read after the
		 * user has chosen. It is still null unless OK was pressed.
		 */
		public String display(){
		
			setSize(400, 300);
			GuiUtil.center(this);
			setVisible(true);
			return addresses;
		
		}

		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == btnOK){
				// Only OK stores the text, but both buttons dispose, which ends the modal wait in
				// display.
				addresses =  txtAddresses.getText();
			}
			dispose();				
		}				
	}
	
	/**
	 * Runs the form on its own in a 640×480 frame. Send builds a Mail from the form, sets display
	 * names on the sender and reply-to, and sends it through the remote MailSender. Cancel exits
	 * the JVM.
	 */
	public static void main(String[] args) throws Exception{		
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		
		MailClient mailClient = new MailClient(new MailClientListener(){
			public void sendMail(MailClient source) {
				Mail mail = new Mail();
				mail.configure(source);
				mail.getFrom().setName("Anne Eksempel");
				Address replyTo = mail.getReplyTo();
				replyTo.setName("Anne Eksempel");
				mail.setReplyTo(replyTo);
				try{
					RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
				}catch(Exception ex){
					ExceptionHandler.handle(ex);
				}
			}
			
			public void cancel(MailClient source) {
				System.exit(0);
			}			
		});
		JFrame frame = GuiUtil.createFrame(mailClient, 640, 480);
		// Registering the frame makes it the owner of later dialogs, such as EditAddressDialog.
		GuiUtil.setMainFrame(frame);
	}	
}
