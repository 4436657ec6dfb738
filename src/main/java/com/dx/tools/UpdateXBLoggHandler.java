/*
 * Handler that renumbers xblogg rows whose bid equals ReferanseNr, setting bid and bid_hele to
 * ReservasjonsNr. getSqlString builds the same statement as literal text, which needs integer
 * values for its %d slots, while handle binds the values as parameters.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXBLoggHandler implements Handler {

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject obj) {
		Object resNr = obj.getValue("ReservasjonsNr");
		return String.format("update xblogg set bid = %d, bid_hele = %d where bid = %d",
			resNr,
			resNr,
			obj.getValue("ReferanseNr"));
	}

	public void handle(DefaultDataObject obj) throws DatabaseException {
		Object resNr = obj.getValue("ReservasjonsNr");
		Database.execute("update xblogg set bid = ?, bid_hele = ? where bid = ?",
			resNr,
			resNr,
			obj.getValue("ReferanseNr"));
	}
}
