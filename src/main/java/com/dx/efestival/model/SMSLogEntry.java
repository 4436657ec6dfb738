/*
 * Read-only view of one logged text message: its text, mobile number, send time and delivery
 * status code. isChanged reports no change for any input and update does nothing, so a reloaded
 * copy never alters this one. getMessageForCode turns a status code into readable text.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

public class SMSLogEntry extends DataObject {
	private long id;
	private String melding;
	private String mobil;
	private Date sendt;
	private Integer status;
	
	private static final HashMap<Integer, String> codesAndMessages = new HashMap<Integer, String>();
	
	static {
		codesAndMessages.put(200, "OK");
		codesAndMessages.put(706, "Deleted by SMSC. Message cannot be delivered to this subscriber.");
		codesAndMessages.put(804, "Delivery failed. Validity period expired.");
	}
	
	/**
	 * A known code maps to its fixed text and null gives null; any other code comes back as its
	 * digits, so 500 yields "500".
	 */
	public static String getMessageForCode (Integer code) {
		if (code == null) return null;
		
		if (codesAndMessages.containsKey(code)) {
			return codesAndMessages.get(code);
		}
		else {
			return String.valueOf(code); 
		}
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		melding = result.getString("melding");
		mobil = result.getString("mobil");
		sendt = result.getTimestamp("sendt");
		
		// The column is cast to String and parsed, so a value that is not a whole number makes
		// Integer.valueOf throw NumberFormatException.
		String strStatus = (String) result.getObject("delivery_status");
		status = strStatus == null ? null : Integer.valueOf(strStatus);
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {}

	
	public String getMelding() {
		return melding;
	}

	public String getMobil() {
		return mobil;
	}

	public Date getSendt() {
		return sendt;
	}

	public Integer getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SMSLogEntry that = (SMSLogEntry) o;

		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}	
}
