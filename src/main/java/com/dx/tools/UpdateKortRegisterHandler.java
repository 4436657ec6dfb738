/*
 * Handler that syncs one card record into xkkort. It looks up the stored belop by KortNr, then
 * inserts a new card when none exists and the balance is positive, or lowers belop when the
 * incoming balance is smaller. initialize does nothing and getSqlString returns null, so all the
 * work happens in handle.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.dom4j.Element;

public class UpdateKortRegisterHandler implements Handler {

	private DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject d) {
		return null;
	}

	public void handle(DefaultDataObject obj) throws DatabaseException {

		int kortnr = (Integer) obj.getValue("KortNr");
		// intValue drops the fraction, e.g. 99.90 becomes 99.
		int saldo = ((BigDecimal)obj.getValue("Saldo")).intValue();

		List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, "select belop from xkkort where kortnummer = ?", kortnr);
		if (list == null || list.size() == 0) {
			// A card with a zero or negative balance and no stored row is not inserted.
			if (saldo > 0) {
				System.out.printf("INS, %d, %d \n", kortnr, saldo);
				// Columns 2 and 4 to 7 are read by position; column 7 must be a Date or Number for
				// the yyMMdd format.
				Object kundeNr = obj.getValue(2);

				if (kundeNr != null) {
					Database.execute("insert into xkkort (kortnummer, kundenr, belop, brukt_belop, D_solgt, D_utloeper, fodselsdato) values (?, ?, ?, ?, ?, ?, ?)",
							kortnr,
							kundeNr,
							saldo,
							obj.getValue(4),
							obj.getValue(5),
							obj.getValue(6),
							dateFormat.format(obj.getValue(7))

						);
				} else {
					Database.execute("insert into xkkort (kortnummer, belop, brukt_belop, D_solgt, D_utloeper, fodselsdato) values (?, ?, ?, ?, ?, ?)",
							kortnr,
							saldo,
							obj.getValue(4),
							obj.getValue(5),
							obj.getValue(6),
							dateFormat.format(obj.getValue(7))
						);
				}
			}
		} else {
			Integer i = ((Number)list.get(0).getValue("belop")).intValue();
			// Only decreases are written: with 500 stored, a saldo of 300 updates belop to 300,
			// while a saldo of 600 leaves it unchanged.
			if (saldo < i.intValue()) {
				System.out.printf("UPD, %d, %d, %d\n", kortnr, saldo, i);
				Database.execute("update xkkort set belop = ? where kortnummer = ?", saldo, kortnr);
			}
		}
	}
}
