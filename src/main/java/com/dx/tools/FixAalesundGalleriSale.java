/*
 * Handler that moves sales rows from hall 6 to hall 75. handle first moves the matching xresdet
 * rows. It then maps each hall-75 show in xforest by date and time to its arr_nr. Finally it
 * rewrites each matching xblogg ticket with that arr_nr and hall 75. main only sets up an ODBC
 * connection and exits, and initialize and getSqlString do nothing.
 */
package com.dx.tools;

import com.dx.common.Key;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class FixAalesundGalleriSale implements Handler {

	public static void main(String[] args) throws Exception {

		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:ålesund");
		Database.setCloseResultSet(false);

		System.exit(0);
	}

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject object) {
		return null;
	}

	public void handle(DefaultDataObject object) throws DatabaseException {
		Database.execute("update xresdet set sal = 75 where dato >= {d'2012-09-19'} and sal = 6 and rad = 0");
		// Keyed by a Key of date and time, so a ticket finds its show through the same two values.
		HashMap<Key, Object> shows = new HashMap<Key, Object>();
		List<DefaultDataObject> forests = DataObject.load(DefaultDataObject.class, "select dato, kl, arr_nr from xforest where dato >= {d'2012-09-19'} and sal = 75");
		for(int i=0;i<forests.size();i++){
			DefaultDataObject defaultDataObject = forests.get(i);
			shows.put(new Key(defaultDataObject.getValue("dato"), defaultDataObject.getValue("kl")), defaultDataObject.getValue("arr_nr"));
		}
		List<DefaultDataObject> tickets = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d'2012-09-19'} and sal = 6 and rad = 1");
		for(int i=0;i<tickets.size();i++){
			DefaultDataObject ticket = tickets.get(i);
			// Columns are read in upper case here; when no show matches the ticket's date and
			// time, arrNr is null and null is passed as the new arr_nr.
			Object arrNr = shows.get(new Key(ticket.getValue("DATO"), ticket.getValue("KL")));
			System.out.println("updating " + i);
			// The ticket's old arr_nr and teller pick out just that row.
			Database.execute("update xblogg set arr_nr = ?, sal = 75 where arr_nr = ? and teller = ?",arrNr,ticket.getValue("ARR_NR"),ticket.getValue("TELLER"));
		}
	}
}
