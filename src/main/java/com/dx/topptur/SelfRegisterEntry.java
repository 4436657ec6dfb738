/*
 * Plain mutable holder pairing a person with an optional category, supplier and birth date. Its
 * fields are package-visible and set directly, and selected starts false.
 */
package com.dx.topptur;

import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;

import java.util.Date;

public class SelfRegisterEntry {
	Date birth;
	Person person;
	Category category;
	Supplier supplier;
	String txtSupplier;
	boolean selected = false;

	public SelfRegisterEntry(Person person) {
		this.person = person;
	}

	public SelfRegisterEntry(Person person, Category category) {
		this.person = person;
		this.category = category;
	}
}
