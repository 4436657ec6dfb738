/*
 * Sets category 756 on every person who holds a ticket to one show and still has category 0,
 * saving each Person through its own save method and printing progress.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.util.List;

public class FixPerson {

	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("FixPerson"));
		EBConnect.initialize();
		// There is no distinct, so a person with several tickets to the show comes back once per
		// ticket and is saved each time.
		List<Person> persons = DataObject.load(Person.class, "select person.* from ixshow_tickets join person on ixshow_tickets.person_id = person.id where show_id = 4147152 and person.kategori_id = 0");
		for(int i=0;i<persons.size();i++){
			Person person = persons.get(i);
			System.out.println(String.format("Updating %s (%d)", person.getName(),i));
			person.setCategoryID(756L);
			person.save();
		}
		System.exit(0);
	}
}
