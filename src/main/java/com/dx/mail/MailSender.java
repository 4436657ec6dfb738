/*
 * Contract for sending a Mail and reporting the default reply-to address, used by MailClient
 * through RemoteHttpProxy.
 */
package com.dx.mail;

public interface MailSender {
	public void sendMail(Mail mail) throws Exception;
	
	public String getReplyTo() throws Exception;
}
