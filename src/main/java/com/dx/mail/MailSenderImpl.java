/*
 * Turns a Mail into a MIME message and sends it over SMTP with JavaMail. Settings supply the host,
 * port, optional credentials, sender and reply-to addresses. Without them it falls back to
 * localhost, port 25, and addresses at the local host name. The body is a multipart/alternative
 * with HTML and plain text, and it is nested in multipart/mixed when there are attachments. Every
 * failure is rethrown as IOException, and for SendFailedException the message also lists the valid
 * addresses that were not sent.
 */
package com.dx.mail;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class MailSenderImpl implements MailSender{
	public void sendMail(Mail mail) throws Exception {
		try{
			String smtpHost = Settings.getInstance().getValue("smtp-host", "localhost");
			
			// These are the JVM-wide system properties, so the host and port written here stay set
			// for later calls and for other code in the process.
			Properties properties = System.getProperties();
			if(!properties.containsKey("mail.smtp.host")){
				// prevent overwriting this from command line
				properties.put("mail.smtp.host", smtpHost);
			}
			
			// Default port
			int smtpPort = Settings.getInstance().getValueAsInteger("smtp-port", 25);
			// Unlike the host, the port is always overwritten from Settings.
			properties.put("mail.smtp.port", smtpPort);
			
			String smtpUser = Settings.getInstance().getValue("smtp-user");
			String smtpPassword = Settings.getInstance().getValue("smtp-password");
						
			Session session = Session.getDefaultInstance(properties);
			MimeMessage message = new MimeMessage(session);
		
			Address from = mail.getFrom();
			// The Mail's sender address is replaced by the Settings value, or by post@<hostname>
			// when there is none. Only its display name is kept. A host named srv1 gives
			// "post@srv1".
			String strFrom = Settings.getInstance().getValue("mail-from", null);
			if(strFrom == null)
				strFrom = String.format("post@%s", getHostname());
			from.setAddress(strFrom);
			message.setFrom(new InternetAddress(from.getAddress(), from.getName()));		
			
			message.setSubject(mail.getSubject());
			
			addReceipent(mail.getTo(), message, Message.RecipientType.TO);
			addReceipent(mail.getCc(), message, Message.RecipientType.CC);
			addReceipent(mail.getBcc(), message, Message.RecipientType.BCC);
			
			MimeMultipart messageBody = new MimeMultipart("alternative");
			
			MimeBodyPart textPart = new MimeBodyPart();     
			textPart.setContent(mail.getMessage(), "text/plain; charset=UTF-8");
			
			MimeBodyPart htmlPart = new MimeBodyPart();
			// Newlines become <br>, so "Hi\nBye" becomes "<html><body>Hi<br>Bye</body></html>".
			htmlPart.setContent(String.format("<html><body>%s</body></html>", mail.getMessage().replace("\n", "<br>")), "text/html; charset=UTF-8");
			
			messageBody.addBodyPart(htmlPart);
			messageBody.addBodyPart(textPart);
			
			ArrayList<Attachment> attachments = mail.getAttachments();
			// With attachments, the alternative body becomes the first part of a mixed multipart,
			// and each attachment follows with its name as the file name.
			if(attachments != null && attachments.size() > 0){
				MimeMultipart contentPart = new MimeMultipart("mixed");
				
				MimeBodyPart wrap = new MimeBodyPart();
				wrap.setContent(messageBody);
				contentPart.addBodyPart(wrap);
								
				for(int i=0; i<attachments.size(); i++){
					Attachment attachment = attachments.get(i);
					ByteArrayDataSource dataSource = new ByteArrayDataSource(attachment.getContent(), attachment.getContentType());					
			        MimeBodyPart attachmentPart = new MimeBodyPart();
			        attachmentPart.setDataHandler(new DataHandler(dataSource));
			        attachmentPart.setFileName(attachment.getName());
			        contentPart.addBodyPart(attachmentPart);
				}
				message.setContent(contentPart);							
			}else{				
				message.setContent(messageBody);	
			}

			Address replyTo = mail.getReplyTo();
			// mail.getReplyTo must not be null here, because its address and name are read
			// directly.
			message.setReplyTo(new javax.mail.Address[]{new InternetAddress(replyTo.getAddress(), replyTo.getName())});
			
			// With no smtp-user, Transport.send connects without credentials. Otherwise the code
			// connects to the Settings host, not a command-line mail.smtp.host, and the transport
			// is closed in finally even when sending fails.
			if(smtpUser == null){
				Transport.send(message);
			}else{
				Transport transport = session.getTransport("smtp");
				try{
		            transport.connect(smtpHost, smtpUser, smtpPassword);			
					transport.sendMessage(message, message.getAllRecipients());
				}finally{
					transport.close();
				}
			}
		}catch(Exception e){
			if(e instanceof SendFailedException){
				SendFailedException ex = (SendFailedException)e;
				javax.mail.Address[] adresses = ex.getValidUnsentAddresses();
				StringBuffer buf = new StringBuffer();
				// Two unsent addresses a@x and b@y give "<message>: a@x,b@y (2)".
				for(int i=0; i<adresses.length; i++){
					javax.mail.Address adress = adresses[i];
					buf.append(adress.toString());
					if(i < adresses.length - 1){
						buf.append(",");
					}
				}					
				throw new IOException(String.format("%s: %s (%d)", e.getMessage(), buf.toString(), adresses.length));
			}else{
				throw new IOException(e.getMessage());
			}
		}
	}
	
	/**
	 * Null or blank entries are skipped. Every other entry is parsed by InternetAddress, which
	 * throws AddressException on a malformed address and aborts the whole send.
	 */
	private void addReceipent(ArrayList<String> to, MimeMessage message, Message.RecipientType type) throws MessagingException{
		for(int i=0; i<to.size(); i++){
			String mailTo = to.get(i);
			if(mailTo != null && mailTo.trim().length() > 0){
				message.addRecipient(type, new InternetAddress(mailTo));
			}			
		}
	}
	
	public String getReplyTo() throws Exception{
		String from = Settings.getInstance().getValue("mail-reply-to", null);
		if(from == null)
			return String.format("no-reply@%s", getHostname());
		return from;
	}
	
	private String getHostname(){
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// If the host name cannot be resolved, the error is reported and "unknown.com" is used
			// as the domain.
			ExceptionHandler.handle(e);
			return "unknown.com";
		}
	}
}
