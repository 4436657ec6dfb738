/*
 * Turns e-ticket sale records into xblogg rows, either as a literal SQL insert string or by
 * running a parameterised insert. Both paths seed a per-instance teller counter from max(teller)
 * in xblogg on first use and add one per record, so new rows continue after the existing ones. The
 * show number comes from xforest by date, start time and hall, cached per key, and the seat row
 * number is remapped through the hall layout in xsalpl, cached per hall. When the ticket is marked
 * as collected, handle also updates the row it just inserted, found through the current counter.
 */
package com.dx.tools;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DBConnectionName;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.dom4j.Element;

public class PreEbillettSaleInsertHandler implements Handler {

	/**
	 * -1 means the counter has not been loaded yet; the first call to getSqlString or handle loads
	 * it.
	 */
	int xbloggcounter = -1;
	HashMap<Key,Integer> arrnrMap = new HashMap<Key, Integer>();
	/**
	 * Parsed hall layouts by hall number; halls with no xsalpl row go in noSal so they are not
	 * queried again.
	 */
	private HashMap<Integer,DefaultDataObject> saler = new HashMap<Integer, DefaultDataObject>();
	private ArrayList<Integer> noSal = new ArrayList<Integer>();
	private static String rowColumns;
	private HashMap<Integer,Integer> antallMap = new HashMap<Integer, Integer>();

	// Kolonneliste RADH$1,...,RADH$60
	static {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 60; i++) {
			buf.append("RADH$" + (i + 1));
			if (i < 59) {
				buf.append(",");
			}
		}
		rowColumns = buf.toString();
	}

	/**
	 * Cache key for getArrNr; equals and hashCode cover all three fields, so equal date, time and
	 * hall values hit the same entry.
	 */
	private class Key {
		Date dato;
		Date kl;
		int salNr;
		private Key(Date dato, Date kl, int salNr) {
			this.dato = dato;
			this.kl = kl;
			this.salNr = salNr;			
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Key)) {
				return false;
			}
			Key other = (Key) obj;
			return salNr == other.salNr && Objects.equals(dato, other.dato) && Objects.equals(kl, other.kl);
		}

		@Override
		public int hashCode() {
			return Objects.hash(dato, kl, salNr);
		}
	}

	@Override
	public String getSqlString(DefaultDataObject object) {
		try {
			// If mx comes back as an empty string the counter starts at 0, so the first row gets
			// teller 1.
			if (xbloggcounter < 0) {
				List<DefaultDataObject> xbLogCountObject = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select max(teller) as mx from xblogg");
				xbloggcounter = 0;
				if (xbLogCountObject != null && xbLogCountObject.size() > 0) {
					Object value = xbLogCountObject.get(0).getValue("mx");
					if (!value.equals("")) {
						xbloggcounter = (Integer) value;
					}
				}
			}
			Integer salNr = (Integer) object.getValue("SalNr");
			// getArrNr runs before the increment, so a show that cannot be found throws before it
			// uses up a teller number.
			int arrNr = getArrNr((Date) object.getValue("Dato"), new Timestamp(((Time) object.getValue("StartKL")).getTime()), salNr);
			xbloggcounter++;
			int radNr =  maprow((Integer) object.getValue("RadNr"), salNr);
			// The price has its comma turned into a dot, e.g. "125,50" becomes "125.50", and the
			// reference and transaction numbers have their quotes doubled before being placed in
			// the literal.
			return String.format("insert into xblogg (dato,           kl,             sal, kino, arr_nr, teller, aksjon, billkat, pris, betalmed, kinok_nr, kundenr, solgt_av, antall, solgt_dato,     solgt_kl,       bid,  rad, sete, bid_hele, refnr, ebill_nr, utref, ekstraprint_antall, ledig, annul_dato, reservasjon_nr, frd_sysid) "
					+ "values                                  (date2cla('%s'), time2cla('%s'), %d,  0,    %d,     %d,     0,      %d,      %s,   'E',      0,        0,       '**EB',   1,      date2cla('%s'), time2cla('%s'), '%s', %d,  %d,   '%s',     '',    '%s',      0,     0,                  0,     0,          0,              0)", 
					object.getValue("Dato"), 
					TextUtil.formatTime(new Timestamp(((Time) object.getValue("StartKL")).getTime())), 
					salNr, 
					arrNr, 
					xbloggcounter, 
					object.getValue("dx_kat"),
					object.getValue("Pris").toString().replace(",", "."),
					TextUtil.dbFormat(new Timestamp(((Timestamp) object.getValue("Tidspunkt")).getTime())), 
					TextUtil.formatTime(new Timestamp(((Timestamp) object.getValue("Tidspunkt")).getTime())), 
					escapeLiteral(object.getValue("ReferanseNr")), 
					radNr, 
					object.getValue("SeteNr"),
					escapeLiteral(object.getValue("ReferanseNr")), 
					escapeLiteral(object.getValue("TransaksjonsNr")));
					
		} catch (DatabaseException e) {
			// A failed lookup is only printed, and the caller receives null instead of SQL.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Doubles single quotes for a SQL literal, e.g. "O'Neil" becomes "O''Neil"; a null value
	 * becomes the text "null".
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	@Override
	public void initialize(Element element) {
	}
	
	@Override
	public void handle(DefaultDataObject object) throws DatabaseException {
		
		// The same lazy seeding as in getSqlString, but loaded through the default connection
		// rather than "dx".
		if (xbloggcounter < 0) {
			List<DefaultDataObject> xbLogCountObject = DataObject.load(DefaultDataObject.class, "select max(teller) as mx from xblogg");
			xbloggcounter = 0;
			if (xbLogCountObject != null && xbLogCountObject.size() > 0) {
				Object value = xbLogCountObject.get(0).getValue("mx");
				if (!value.equals("")) {
					xbloggcounter = (Integer) value;
				}
			}
		}
		Integer salNr = (Integer) object.getValue("SalNr");
		int arrNr = getArrNr((Date) object.getValue("Dato"), new Timestamp(((Time) object.getValue("StartKL")).getTime()), salNr);
		xbloggcounter++;
		int radNr =  maprow((Integer) object.getValue("RadNr"), salNr);
		
		// The columns kino and aksjon are bound to 0 and ekstraprint_antall is the literal 0; sale
		// date and sale time both receive the same Tidspunkt timestamp.
		Database.execute(
				"insert into xblogg (dato, kl, sal, kino, arr_nr, teller, aksjon, billkat, pris, betalmed, kinok_nr, kundenr, solgt_av, antall, solgt_dato, solgt_kl, bid, rad, sete, bid_hele, refnr, ebill_nr, utref, ekstraprint_antall) " + 
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
				object.getValue("Dato"), 
				new Timestamp(((Time) object.getValue("StartKL")).getTime()), 
				salNr, 
				0, 
				arrNr,
				xbloggcounter, 
				0,
				object.getValue("dx_kat"),
				object.getValue("Pris"),
				"E",  //betalmed
				0,    //kinok_nr
				0,    //kundenr
				"**EB",
				1,    //antall
				new Timestamp(((Timestamp) object.getValue("Tidspunkt")).getTime()),
				new Timestamp(((Timestamp) object.getValue("Tidspunkt")).getTime()), 
				object.getValue("ReferanseNr"), 
				radNr, 
				object.getValue("SeteNr"),
				object.getValue("ReferanseNr"), //bid_hele
				"",  //refnr
				object.getValue("TransaksjonsNr"),  //ebill_nr
				""   //utref
				);
		
		// Merker ekstraprint når billetten er avhentet.
		Object avhentet = object.getValue("Avhentet");
		// The update finds the row just inserted through teller = xbloggcounter, so it must follow
		// the insert with no counter change in between; the collection timestamp fills both the
		// date and the time column.
		if(avhentet!=null && avhentet.equals(1)) {
			Object strAvhentet = object.getValue("TidspunktAvhentet");
			if (strAvhentet instanceof Timestamp) {
				Timestamp datotidAvhentet = new Timestamp(((Timestamp)strAvhentet).getTime());
				Database.execute("update xblogg set ekstraprint_antall = 1, ekstraprint_operator = 'itc', ekstraprint_dato = ?, ekstraprint_kl = ? where teller = ?",
						datotidAvhentet, datotidAvhentet, xbloggcounter				
				);
			} else {
				Database.execute("update xblogg set ekstraprint_antall = 1, ekstraprint_operator = 'itc' where teller = ?", xbloggcounter);
			}
		}
	}


	/**
	 * The layout blob holds 60 rows of 60 bytes from offset 500, so row 1 spans bytes 500 to 559
	 * and row 60 spans 4040 to 4099. Each row is stored as RADn, and its count of bytes other than
	 * a space (0x20) is stored as lengthn.
	 */
	private DefaultDataObject getSal(int salNr) throws DatabaseException {
		DefaultDataObject sal = saler.get(salNr);
		if (sal == null && !noSal.contains(salNr)) {
			List<DefaultDataObject> rows = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", salNr);
			if (rows.size() == 0) {
				noSal.add(salNr);
				return null;
			} else {
				sal = rows.get(0);
			}
			// Hent ut salsdata
			byte[] saldata = (byte[]) sal.getValue("saldata"); 
			for (int i = 0; i < 60; i++) {
				byte[] rad = new byte[60];
				System.arraycopy(saldata, 500+i*60, rad, 0, 60);
				sal.setValue(String.format("RAD%d", (i + 1)), rad);
				int seats = 0;
				for (int seat = 0; seat < 60; ++seat) {
					if (rad[seat] != 0x20) {
						seats ++;
					}
				}
				sal.setValue(String.format("length%d", (i + 1)), seats);
			}
			saler.put(salNr, sal);
		}
		return sal;
	}

	
	/**
	 * Treats the incoming row number as a count of non-empty rows and returns the physical row 1
	 * to 60, e.g. with rows 1 and 2 empty and row 3 holding seats, row 1 maps to 3. The row is
	 * returned unchanged for an unknown hall, when no match is found, or on a database error.
	 */
	private int maprow(int row, int salNr) {
		try {
			int theRowNumber = 0;
			for (int i = 1; i <= 60; i++) {
				DefaultDataObject sal = getSal(salNr);
				if (sal == null) {
					return row;
				}
				int length = (Integer) sal.getValue(String.format("length%d", i));
				if (length > 0) {
					theRowNumber++;
				}
				if (row == theRowNumber) {
					return i;
				}
			}
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
		}
		return row;
	}
		
	
	/**
	 * On a cache miss, date and time are formatted into the query, with ":00" added as seconds,
	 * and the hall is bound as a parameter. The first matching show's ARR_NR is cached; a miss
	 * throws and caches nothing.
	 */
	public int getArrNr(Date dato, Date kl, int salNr) throws DatabaseException {
		Key key = new Key(dato, kl, salNr);
		Integer arrNr = arrnrMap.get(key);
		if (arrNr == null) {
			List<DefaultDataObject> forest = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, String.format("select * from xforest where cladate(dato) = '%s' and clatime(kl) = '%s:00' and sal = ?", TextUtil.dbFormat(dato), TextUtil.formatTime(kl)), salNr);
			if (forest.size() == 0) {
				throw new DatabaseException(String.format("Kunne ikke finne forestilling i '%s' %s kl %s", salNr, dato, kl));
			} else {
				arrNr = (Integer) forest.get(0).getValue("ARR_NR");
				arrnrMap.put(key, arrNr);
			}
		}
		return arrNr;
	}
	
}
