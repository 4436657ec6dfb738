/*
 * Import handler that turns each parsed input line into a new person record. It reads the named
 * columns, builds a birth date of 1 January of the given year, saves the person in the participant
 * category and echoes the fields to standard output. main connects first, then opens a small frame
 * and shows the DataImport dialog with this handler and its template.
 */
package com.dx.topptur;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.csv.DataImport;
import com.dx.csv.ImportHandler;
import com.dx.csv.ImportTemplate;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.util.Date;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.dom4j.DocumentException;

public class PersonImport implements ImportHandler {
	@Override
	public boolean lineParsed(String line, Map<String, String> result) {
		String firstName = result.get("FORNAVN");
		String lastName = result.get("ETTERNAVN");
		String address = result.get("ADDRESSE");
		String postalCode = result.get("POSTNR");
		String post = result.get("POSTSTED");
		String birthYear = result.get("FODSELSDATO");
		// The column is read as a year only; e.g. "1985" becomes "01.01.1985" before Util.getDate
		// parses it.
		Date date = Util.getDate(String.format("01.01.%s", birthYear));

		Person person = new Person();
		try {
            // create runs before the setters. A DatabaseException from create or save goes to
            // ExceptionHandler, and the line is still printed.
            person.create(firstName, 1123L);
			person.setFirstName(firstName);
			person.setLastName(lastName);
			person.setAddr1(address);
			person.setPost(post);
			person.setPostalCode(postalCode);
			person.setBirth(date);
			person.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
			person.save();
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
		}
		
		System.out.printf("%s %s %s %s %s %s\n",
			firstName,
			lastName,
			address,
			postalCode,
			post,
			date.toString());
		
		// The result is true for every line, even when saving failed.
		return true;
	}

	public static void main(String[] args) throws DocumentException {
		EBConnect.initialize();
		JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
		// The frame holds only an empty panel and is passed to DataImport as its owner.
		DataImport dataImport = new DataImport(frame, new PersonImport(), new ImportTemplate(PersonImport.class));
		dataImport.display();
	}
}
