/*
 * Copies one partner's open gift cards from ixgavekort into xkkort under new sequential card
 * numbers. It also writes a semicolon-separated CSV that maps each old card to its new number. The
 * card list is loaded before Database.initialize is called for the ODBC source, and the inserts
 * run after that call.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FixHarstadKort {

	public static void main(String[] args) {
		try{
			EBConnect.initialize();
			List<DefaultDataObject> cards = DataObject.load(DefaultDataObject.class, 
					"select * from ixgavekort where p_id = 100 and kl_trans_end is null and gavekort_nr_dx >= 19000");
			Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx");
			Database.setCloseResultSet(false);
			PrintStream out = new PrintStream(new FileOutputStream("c:\\tmp\\harstadkort.csv"));
			// Incremented before each use, so the first card gets 10281 and each following card
			// one more.
			long kortnummer = 10280;
			for(int i=0;i<cards.size();i++){
				DefaultDataObject object = cards.get(i);
				// dato_kjopt is read as a string, parsed by TextUtil.dbFormat and wrapped as a
				// java.sql.Date for the insert.
				Date kjopt = new java.sql.Date(TextUtil.dbFormat(object.getValue("dato_kjopt").toString()).getTime());
				// Expiry is derived from the purchase date: one year after it.
				Date utloper = new java.sql.Date(Util.add(kjopt, Calendar.YEAR, 1).getTime());
				kortnummer ++;
				object.setValue("kortnummer", kortnummer);
				Database.execute("insert into xkkort (KORTNUMMER, BELOP, BRUKT_BELOP, D_SOLGT, D_UTLOEPER) values (?, ?, ?, ?, ?)",
						kortnummer, ((Number)object.getValue("verdi")).intValue(), 0, kjopt, utloper
				);
				// Each CSV line holds the old card number, purchase date string, value, new card
				// number, ccvn, and the from and to names, in that order.
				out.println(String.format("%d;%s;%d;%d;%s;%s;%s",
						((Number)object.getValue("gavekort_nr_dx")).intValue(),
						(String)object.getValue("dato_kjopt"),
						((Number)object.getValue("verdi")).intValue(),
						kortnummer,
						(String)object.getValue("ccvn"),
						(String)object.getValue("fra_navn"),
						(String)object.getValue("til_navn")));
			}
			// Closed only on success; an exception jumps to the catch, and the process still exits
			// with 0.
			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		System.exit(0);
	}
}
