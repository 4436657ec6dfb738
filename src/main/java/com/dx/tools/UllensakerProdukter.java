/*
 * Imports products from a semicolon-separated CSV into xprodukt through an ODBC source and creates
 * missing xprodgr groups along the way. Existing groups are first loaded into a name-to-number
 * map. New product numbers continue from the table's current maximum plus one.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class UllensakerProdukter {

	public static void main(String[] args) throws Exception {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx");
		Database.setCloseResultSet(false);
		HashMap<Object, Object> prodGruppe = new HashMap<Object, Object>();

		HashMap<String, String> inserted = new HashMap<String, String>();
		// For example, a highest produktnr of 41 makes the first imported product 42; the counter
		// advances once per insert.
		int produktNrCounter = Database.count("select max(produktnr) + 1 from xprodukt");
		int gruppeC = 0;


		List<DefaultDataObject> gruppe = DataObject.load(DefaultDataObject.class, "select produktgr, navn from xprodgr");
		for (int i=0;i<gruppe.size();i++) {
			DefaultDataObject d = gruppe.get(i);

			Number gr = (Number) d.getValue("produktgr");
			// Tracks the highest existing group number so new groups continue after it, e.g.
			// groups 1, 3, 7 give a new group 8.
			if (gr.intValue() > gruppeC) {
				gruppeC = gr.intValue();
			}

			prodGruppe.put(d.getValue("navn"), gr);
		}

		BufferedReader fr = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\ullensaker-produkter.csv"), "UTF-8"));

		String line = fr.readLine();
		while (line != null) {
			CSVStringTokenizer st = new CSVStringTokenizer(line, ";");
			String produktNavn = st.nextToken().trim();
			// Names are compared lower-cased, so a line for Cola after one for cola is skipped
			// entirely, including its group.
			if (!inserted.containsKey(produktNavn.toLowerCase())) {
				String prodGrp = st.nextToken().trim();
				String strekKode = st.nextToken().trim();
				String pris = st.nextToken().trim();
				Object pg = prodGruppe.get(prodGrp);

				// Group names are matched exactly as written; an unknown name is inserted once and
				// cached so that later lines reuse its number.
				if (pg == null) {
					gruppeC++;
					Database.execute("insert into xprodgr (produktgr, navn) values (?, ?)", gruppeC, prodGrp);
					pg = gruppeC;
					prodGruppe.put(prodGrp, pg);
				}

				try {
					// Prices that are not plain integers, e.g. 12,50 or an empty field, are stored
					// as 0.
					Integer.parseInt(pris);
				} catch (NumberFormatException e) {
					pris = "0";
				}
				System.out.println(String.format("%s %s %s %s", produktNavn, prodGrp, strekKode, pris));
				Database.execute("insert into xprodukt (produktnr, produktgr, navn, strekkode, pris) values (?,?,?,?,?)", produktNrCounter++, pg, produktNavn, strekKode, pris);
				inserted.put(produktNavn.toLowerCase(), produktNavn);
			}

			line = fr.readLine();
		}
		System.exit(0);
	}
}
