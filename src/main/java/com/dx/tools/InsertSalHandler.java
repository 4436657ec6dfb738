/*
 * Handler that copies one source record per call into the xsaler table, taking the number and the
 * description as its name.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class InsertSalHandler implements com.dx.tools.Handler {
	private int start = 1;

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject source) {
		return null;
	}

	public void handle(DefaultDataObject source) throws DatabaseException {
		String navn = (String)source.getValue("Beskrivelse");
		Number salNR = (Number)source.getValue("SalNr");

		// A description longer than 20 characters is cut to its first 19 characters. A null
		// description throws here.
		if (navn.length() > 20) navn = navn.substring(0, 19);

		Database.execute("insert into xsaler (nr, navn) values (?, ?)", salNR, navn);
	}
}
