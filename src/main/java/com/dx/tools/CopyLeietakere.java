/*
 * Copies every leietaker row into ixleietaker with one parameterized insert per row, after
 * Connection and EBConnect have been initialized. The source id goes into leietaker_nr_dx, and the
 * other thirteen values keep their column names.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.List;

/**
 * Copy tenants from leietaker to ixleietaker
 * 
 */
public class CopyLeietakere {

	public static void main(String[] args) {

		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("CopyLeietakere"));
		EBConnect.initialize();

		try {

			List<DefaultDataObject> leietakere = DataObject.load(DefaultDataObject.class, "select * from leietaker");

			for (int i = 0; i < leietakere.size(); i++) {

				DefaultDataObject leietaker = leietakere.get(i);

				// The fourteen placeholders match the column list in order, so adding a column
				// needs both a name here and a getValue argument in the same place.
				Database.execute("insert into ixleietaker (p_id, leietaker_nr_dx, navn, bruker, passord, vis_i_program, info_epost, addr1, addr2, postnr, poststed, kontaktperson, epost, telefon)  values  (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						leietaker.getValue("p_id"),
						leietaker.getValue("id"),
						leietaker.getValue("navn"),
						leietaker.getValue("bruker"),
						leietaker.getValue("passord"),
						leietaker.getValue("vis_i_program"),
						leietaker.getValue("info_epost"),
						leietaker.getValue("addr1"),
						leietaker.getValue("addr2"),
						leietaker.getValue("postnr"),
						leietaker.getValue("poststed"),
						leietaker.getValue("kontaktperson"),
						leietaker.getValue("epost"),
						leietaker.getValue("telefon"));
			}

		} catch (DatabaseException e) {
			// A DatabaseException from the load or from any insert ends the loop; its stack trace
			// is printed and the program still exits with status 0.
			e.printStackTrace();
		}

		System.exit(0);
	}
}
