/*
 * Builds the SQL insert for a new xforpl row by copying the seat block of the hall's stored
 * saldata into it, while initialize and handle do nothing.
 */
package com.dx.tools;

import com.dx.db.DBConnectionName;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

import org.dom4j.Element;

public class XForplHandler implements Handler {

	public XForplHandler() {
	}

	public void initialize(Element element) {
	}

	public void handle(DefaultDataObject object) throws DatabaseException {
	}

	/**
	 * Returns null when the hall has no stored layout or the lookup fails.
	 */
	public String getSqlString(DefaultDataObject object) {
		try {
			// Looks up the hall by the object's "sal" value; only the first returned row is used.
			List<DefaultDataObject> saler = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", object.getValue("sal"));
			if (saler != null && saler.size() > 0) {
				byte[] saldata = (byte[])saler.get(0).getValue("saldata");
				// Seat rows start at offset 500 of the hall data
				byte[] raden = new byte[3600];
				// saldata must hold at least 4100 bytes (500 + 3600), or arraycopy throws, and
				// that exception is not caught here.
				System.arraycopy(saldata, 500, raden, 0, 3600);
				// The 3600 bytes become text in the platform default charset.
				return String.format("insert into xforpl (p_id, dato, kl, sal, arr_nr, raden) values (%s, date2cla('%s'), time2cla('%s'), %s, %s, '%s')", 
						object.getValue("p_id"),
						object.getValue("dato"),
						object.getValue("kl"),
						object.getValue("sal"),
						object.getValue("arr_nr"),
						new String(raden));
			}
		} catch (DatabaseException e) {
			// The failure is only printed, so control falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

}
