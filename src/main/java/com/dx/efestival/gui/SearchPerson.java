/*
 * Person search panel that gives its base panel null for all three arguments.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;

public class SearchPerson extends ReferenceDataSearchPanel<Person> {

	public SearchPerson() throws DatabaseException {
		super(null, null, null);
	}

}
