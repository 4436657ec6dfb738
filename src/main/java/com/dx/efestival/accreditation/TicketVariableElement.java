/*
 * Card variable element whose variables read fields of a ticket person. nameMap links each
 * variable id to its display label, getIDs offers those ids in HashMap iteration order, and
 * getTextForName returns the value for the inherited name. A new instance from createInstance gets
 * its map filled again by the constructor.
 */
package com.dx.efestival.accreditation;

import com.dx.ebillett.registration.TicketPerson;
import com.dx.efestival.model.Person;

import java.util.HashMap;
import java.util.Set;

public class TicketVariableElement extends CardVariableElement {
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	
	public TicketVariableElement() {
		initMap();
	}
	
	private void initMap() {
		nameMap.put("name", "Navn");
		nameMap.put("firstname", "Fornavn");
		nameMap.put("lastname", "Etternavn");
		nameMap.put("ticketcategory", "Billettkategori");
		nameMap.put("show", "Arrangement");
		nameMap.put("price", "Pris");
		nameMap.put("category", "Kategori");
		nameMap.put("org", "Organisasjon");
		
	}

	@Override
	public String getName(String id) {
		return nameMap.get(id);
	}

	@Override
	public String[] getIDs() {
		Set<String> strings = nameMap.keySet();
		// The array follows HashMap iteration order, not the order in which initMap adds the ids.
		return strings.toArray(new String[strings.size()]);
	}

	@Override
	protected String getTextForName(Person p, Object extra) {
		if  (!(p instanceof TicketPerson)) {
			throw new IllegalArgumentException("Invalid extra, should be TicketPerson");
		}
		TicketPerson person = (TicketPerson)p;

		if (name.equals("name")) {
			return p.getName();
		} else if (name.equals("firstname")) {
			return p.getFirstName();
		} else if (name.equals("lastname")) {
			return p.getLastName();
		} else if (name.equals("title")) {
			return p.getTitle();
		} else if (name.equals("ticketcategory")) {
			return person.getTicketCategory();
		} else if (name.equals("show")) {
			return person.getShow();
		} else if (name.equals("price")) {
			return person.getPrice();
		} else if (name.equals("category")) {
			return person.getCategory();
		} else if (name.equals("org")) {
			return person.getSupplier();
		} else {
			return "";
		}
	}

	@Override
	protected CardVariableElement createInstance() {
		return new TicketVariableElement();
	}
}
