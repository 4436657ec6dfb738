/*
 * Callbacks for a MailClient's Send and Cancel buttons, each passed the form itself.
 */
package com.dx.mail;

public interface MailClientListener {
	public void sendMail(MailClient source);
	public void cancel(MailClient source);
}
