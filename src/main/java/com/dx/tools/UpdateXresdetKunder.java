/*
 * Handler that sets xresdet.kunde_id for the reservation in KundensReservasjonsNr to the record's
 * telefon, or to kundenr as text when telefon is null, in which case kundenr must be non-null.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXresdetKunder implements Handler {

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject obj) {
		String telefon = (String) obj.getValue("telefon");
		Integer kundenr = (Integer) obj.getValue("kundenr");
		Integer nr = (Integer) obj.getValue("KundensReservasjonsNr");

		// Single quotes are doubled for the SQL literal, e.g. a'b becomes a''b.
		return String.format("update xresdet set kunde_id = '%s' where nr = %s", (telefon == null ? kundenr.toString() : telefon).replace("'", "''"), String.valueOf(nr));
	}

	public void handle(DefaultDataObject obj) throws DatabaseException {
		String telefon = (String) obj.getValue("telefon");
		Integer kundenr = (Integer) obj.getValue("kundenr");
		Integer nr = (Integer) obj.getValue("KundensReservasjonsNr");
		Database.execute("update xresdet set kunde_id = ? where nr = ?", telefon == null ? kundenr.toString() : telefon, String.valueOf(nr));
	}
}
