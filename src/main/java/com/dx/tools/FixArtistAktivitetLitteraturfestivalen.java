/*
 * Sets aktivitet.artist_id for the activities of one partner's persons. The query joins each
 * person to their activities and to their artist link, and each distinct activity and artist pair
 * becomes one update.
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

public class FixArtistAktivitetLitteraturfestivalen {

	public static void main(String[] args) throws DatabaseException {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Test"));
		EBConnect.initialize();
		// If a person has several artist links, or an activity's persons map to different artists,
		// the activity appears more than once and whichever row comes last sets the value.
		List<DefaultDataObject> load = DataObject.load(DefaultDataObject.class, "select distinct aktivitet.id, artist_person.artist_id from person join aktivitet_person on aktivitet_person.person_id = person.id join aktivitet on aktivitet_person.aktivitet_id = aktivitet.id\n" +
				"join artist_person on person.id = artist_person.person_id\n" +
				"where person.partner_id = 1147");
		for(int i=0;i<load.size();i++){
			DefaultDataObject object = load.get(i);
			Database.execute("update aktivitet set artist_id = ? where id = ?", object.getValue("artist_id"), object.getValue("id"));
		}
	}
}
