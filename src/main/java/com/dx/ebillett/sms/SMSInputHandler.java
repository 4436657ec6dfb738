package com.dx.ebillett.sms;

/**
 * Source of the text of an SMS being written.
 */
public interface SMSInputHandler {
	/**
	 * Returns the message text as it currently stands.
	 */
	String getText();
}
