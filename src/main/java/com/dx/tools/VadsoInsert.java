/*
 * Copies performances from a serialized list of records on disk into the xforest table. For each
 * record it first counts xforest rows with the same date, time and hall, and rows with the same
 * arr_nr, and inserts only when both counts are zero. The film number is looked up in xfilm by
 * std_filmnr through a map that lives for the whole run. It finishes by printing how many rows
 * were inserted.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VadsoInsert {

	public static void main(String[] args)
		throws IOException, ClassNotFoundException, DatabaseException
	{
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");
		Database.setCloseResultSet(false);
		ObjectInputStream input = new ObjectInputStream(new FileInputStream("c:\\tmp\\vadso_out.dat"));
		
		List<DefaultDataObject> objects = (List<DefaultDataObject>)input.readObject();
		
		// Caches std_filmnr to filmnr so each found std_filmnr queries xfilm only once; a
		// std_filmnr with no xfilm row is not cached and is queried again each time.
		HashMap<String, Integer> filmnrmap = new HashMap<String, Integer>();
		
		int inserted = 0;
		for (int i = 0; i < objects.size(); ++i) {
			DefaultDataObject dataObject = objects.get(i);
			Object arrNr = dataObject.getValue("arr_nr");
			int salNr;
			Object oSalNr = dataObject.getValue("sal_nr");
			// A missing, empty or zero sal_nr becomes hall 1, so "0" gives 1 and "3" gives 3; a
			// non-numeric value throws NumberFormatException out of main.
			if (oSalNr == null || oSalNr.toString().length() <= 0) {
				salNr = 1;
			} else {
				Integer dbSalNr = new Integer(oSalNr.toString());
				salNr = dbSalNr != 0 ? dbSalNr : 1;
			}
			
			// dato and kl must be non-null java.util.Date values, rebound here as a Date and a
			// Timestamp for the query parameters.
			int dskCount = Database.count("select count(*) from xforest where dato = ? and kl = ? and sal = ?", new Date(((Date)dataObject.getValue("dato")).getTime()), new Timestamp(((Date)dataObject.getValue("kl")).getTime()), String.valueOf(salNr));
			int arrNrCount = Database.count("select count(*) from xforest where arr_nr = ?", arrNr);

			if (dskCount == 0 && arrNrCount == 0) {
				Object filmnr = dataObject.getValue("std_filmnr");
				Integer filmnrID = filmnrmap.get(filmnr);
				if (filmnrID == null) {
					List<DefaultDataObject> filmer = DataObject.load(DefaultDataObject.class, "select filmnr from xfilm where std_filmnr = ?", filmnr);
					// With no matching xfilm row, filmnrID stays null and the insert stores a null
					// filmnr.
					if (filmer.size() > 0) {
						filmnrID = ((Number)filmer.get(0).getValue("filmnr")).intValue();
						filmnrmap.put((String)filmnr, filmnrID);
					}
				}
				// A DatabaseException from the insert is dropped, so that record is not counted
				// and the loop moves on.
				try {
					Database
					.execute(
							"insert into xforest (dato, kl, sal, tittel, arr_nr, billettsalg, filmnr, mva_pros) values (?, ?, ?, ?, ?, 1, ?, 8)",
							dataObject.getValue("dato"),
							dataObject.getValue("kl"),
							String.valueOf(salNr),
							dataObject.getValue("tittel"),
							arrNr, filmnrID);
					++inserted;
				} catch (DatabaseException e) {
				}
			}
			
		}
	
		System.out.println(String.format("Satt inn %d rader", inserted));
		System.exit(0);
	}
	
}
