/*
 * Handler that sets xresdet.HENTEFRIST for the reservation in KundensReservasjonsNr, either as
 * parameterized SQL in handle or as a literal statement from getSqlString. Both methods pick the
 * same date: ReservasjonAvhentingstid, or Dato when that field is null or a String.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.Date;

import org.dom4j.Element;

public class UpdateResDetHandler implements Handler {

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject obj) {
		java.sql.Date avhent = null;
		Object o = obj.getValue("ReservasjonAvhentingstid");
		if (o == null || o instanceof String) {
			avhent = new java.sql.Date(((Date)obj.getValue("Dato")).getTime());
		} else {
			avhent = new java.sql.Date(((Date)obj.getValue("ReservasjonAvhentingstid")).getTime());
		}
		String resNr = obj.getValue("KundensReservasjonsNr").toString();
		// java.sql.Date prints as yyyy-mm-dd, which is the text passed to cladate.
		return String.format("update xresdet set HENTEFRIST = cladate('%s') where nr = %s", avhent, resNr);
	}

	public void handle(DefaultDataObject obj) throws DatabaseException {

		java.sql.Date avhent = null;
		Object o = obj.getValue("ReservasjonAvhentingstid");
		if (o == null || o instanceof String) {
			avhent = new java.sql.Date(((Date)obj.getValue("Dato")).getTime());
		} else {
			avhent = new java.sql.Date(((Date)obj.getValue("ReservasjonAvhentingstid")).getTime());
		}
		String resNr = obj.getValue("KundensReservasjonsNr").toString();

		Database.execute("update xresdet set HENTEFRIST = ? where nr = ?", avhent, resNr);
	}
}
