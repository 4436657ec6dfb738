package com.dx.ebillett.sms;

import java.io.IOException;

/**
 * Sends text messages through the app server (RemoteHttpProxy); each message is logged per
 * partner in melding_beskrivelse / melding.
 */
public interface SMSHandler {
	/**
	 * The only category there is; SMSHandlerImpl takes it as a parameter but does not store it.
	 */
	public enum SMS_CATEGORY { sms }

	/**
	 * SMSHandlerImpl stores the type by its name in melding_beskrivelse.type.
	 */
	public enum SMS_TYPE { system, info }

	/**
	 * One message to one mobile number; personID (0 if none) and referenceID (may be null) are
	 * stored with it, and log=false leaves no log row.
	 */
	void sendSMS(long partnerID, String mobile, String message, String title, boolean log, long personID, Long referenceID,
			SMS_CATEGORY category, SMS_TYPE type) throws IOException;

	/**
	 * The message to every person the query selects (columns id and mobil).
	 */
	void sendSMS(long partnerID, String title, String message, boolean log, boolean allowDuplicates, SMS_CATEGORY category, SMS_TYPE type,
			String sql, Object[] args) throws IOException;
}
