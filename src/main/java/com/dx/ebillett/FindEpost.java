/*
 * Command-line dump of distinct first name, last name and e-mail rows for persons linked through
 * profil_partner to one fixed partner id, excluding one e-mail domain. The rows go to a
 * semicolon-separated file under c:\tmp. Each line is "first last;email;" followed by a fixed
 * label and a running number.
 */
package com.dx.ebillett;

import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.net.EBConnect;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FindEpost {
	@SuppressWarnings("deprecation")
	public static void main(String[] args) throws DatabaseException, SQLException, FileNotFoundException {
		EBConnect.initialize();
		int partner_id = 168;
		TextUtil.parseDate("18.01.2012");
		String filnavn = "bk-epost.csv";
		
		ResultSet resultSet = Database.query("select distinct person.fornavn, person.etternavn, person.epost " + 
					"from person join profil_partner on person.id = profil_partner.person_id where " + 
					"profil_partner.partner_id = 144 and person.epost not like '%@vendor.example'");
		
		// Throws FileNotFoundException when the directory can't be opened for writing.
		PrintStream stream = new PrintStream(new FileOutputStream("c:\\tmp\\" + filnavn));
		int i = 0;
		while (resultSet.next()) {
			// The trailing counter starts at 0 and rises by one per row, so every line gets a
			// distinct number.
			stream.println(String.format("%s %s;%s;vendor-org %d", resultSet.getString(1), resultSet.getString(2),
					resultSet.getString(3), i));
			i++;
		}
	
		System.exit(0);
	}
}
