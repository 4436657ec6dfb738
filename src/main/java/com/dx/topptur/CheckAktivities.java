/*
 * Standalone check run from main. It loads persons joined to the aktivitet whose frs_id is a fixed
 * literal, then drops anyone holding a used ticket with no status and a positive antall on the
 * show with that same literal id. Each remaining person is printed as "last, first", followed by
 * one comma-separated line of their ids, and then the process exits.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the persons registered on the activity who have no used ticket
 * for the corresponding show.
 */
public class CheckAktivities {

  public static void main(String [] arg) throws DatabaseException {
    // Must run before the first DataObject.load.
    EBConnect.initialize();
    
    List<Person> list = DataObject.load(Person.class, "select person.* from person, aktivitet_person, aktivitet " +
    		"where aktivitet.frs_id = 3297291 and aktivitet.id = aktivitet_person.aktivitet_id and " +
        "aktivitet_person.person_id = person.id");
    // Keying by id collapses duplicate rows from the join and lets removal work by id alone.
    HashMap<Long, Person> aktivitets = new HashMap<Long, Person>();
    for (int i = 0; i < list.size(); i++) {
      Person person = list.get(i);
      aktivitets.put(person.getId(), person);
    }

    List<Person> personList = DataObject.load(Person.class, "select person.* from ixshow_tickets, person " +
        "where ixshow_tickets.show_id = 3297291 and used is true and person_id = person.id and ixshow_tickets.status is null and antall > 0");
    
    for (int i = 0; i < personList.size(); i++) {
      Person person = personList.get(i);
      aktivitets.remove((person.getId()));
    }

    StringBuffer buffer = new StringBuffer();
    
    Collection<Person> values = aktivitets.values();
    // HashMap iteration order is unspecified, so names and ids are not sorted.
    Iterator<Person> i = values.iterator();
    while (i.hasNext()) {
      Person person = i.next();
      System.out.printf("%s, %s\n", person.getLastName(), person.getFirstName());
      buffer.append(person.getId());
      // Commas go only between ids, so three persons give "a,b,c", and none gives an empty line.
      if (i.hasNext())
        buffer.append(",");
    }
    
    System.out.println(buffer.toString());
    
    // Ends the JVM even if non-daemon threads are still running.
    System.exit(0);
  }
}
