package com.dx.ebillett.sms;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

/**
 * Server side of SMSHandler: records each message (melding_beskrivelse for the text, melding per
 * recipient) and hands it to the gateway.
 */
public class SMSHandlerImpl implements SMSHandler {
	private SMSGateway gateway = new SMSGateway();

	public void sendSMS(long partnerID, String mobile, String message, String title, boolean log, long personID, Long referenceID,
			SMS_CATEGORY category, SMS_TYPE type) throws IOException {
		if (mobile == null || mobile.trim().length() == 0) {
			throw new IOException("Mangler mobilnummer");
		}
		try {
			Long descriptionID = log ? createDescription(partnerID, title, message, type) : null;
			send(descriptionID, personID, referenceID, mobile.trim(), message);
		} catch (DatabaseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void sendSMS(long partnerID, String title, String message, boolean log, boolean allowDuplicates, SMS_CATEGORY category, SMS_TYPE type,
			String sql, Object[] args) throws IOException {
		try {
			List<DefaultDataObject> persons = DataObject.load(DefaultDataObject.class, sql, args != null ? args : new Object[0]);
			Long descriptionID = log ? createDescription(partnerID, title, message, type) : null;
			HashSet<String> sent = new HashSet<String>();
			for (DefaultDataObject person : persons) {
				Object mobil = person.getValue("mobil");
				if (mobil == null || mobil.toString().trim().length() == 0) {
					continue;
				}
				String mobile = mobil.toString().trim();
				if (!allowDuplicates && !sent.add(mobile)) {
					continue;
				}
				Object id = person.getValue("id");
				send(descriptionID, id instanceof Number ? ((Number) id).longValue() : 0, null, mobile, message);
			}
		} catch (DatabaseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private Long createDescription(long partnerID, String title, String message, SMS_TYPE type) throws DatabaseException {
		return Database.execute("insert into melding_beskrivelse (partner_id, type, tittel, melding) values (?, ?, ?, ?)", partnerID, type.toString(), title,
				message);
	}

	private void send(Long descriptionID, long personID, Long referenceID, String mobile, String message) throws DatabaseException {
		long mid = gateway.send(mobile, message);
		if (descriptionID != null) {
			Database.execute("insert into melding (melding_beskrivelse_id, person_id, ref_id, mobil, melding, sendt, mid) values (?, ?, ?, ?, ?, now(), ?)", descriptionID,
					personID > 0 ? Long.valueOf(personID) : null, referenceID, mobile, message, mid > 0 ? Long.valueOf(mid) : null);
		}
	}
}
