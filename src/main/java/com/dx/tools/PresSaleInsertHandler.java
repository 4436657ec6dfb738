/*
 * Turns one sale record into a row in xblogg, either as literal SQL text from getSqlString or by
 * running a parameterized insert in handle. Both paths share the teller counter. It is seeded from
 * the highest existing teller on first use and then incremented once per record, so records get
 * teller numbers in the order they are passed in. For each record the hall number is mapped, the
 * arrangement number is looked up in xforest, and the row number is translated through the hall's
 * seat plan from xsalpl.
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
import java.util.IllegalFormatConversionException;
import java.util.List;

import org.dom4j.Element;

public class PresSaleInsertHandler implements Handler
{
	/**
	 * Below zero means not yet seeded from the table; after seeding it holds the last teller
	 * handed out.
	 */
	int xbloggcounter = -1;
	HashMap<Key, Integer> arrnrMap = new HashMap<Key, Integer>();
	/**
	 * Parsed seat plans per hall number, so each hall's plan is read and parsed once.
	 */
	private HashMap<Integer, DefaultDataObject> saler = new HashMap<Integer, DefaultDataObject>();
	/**
	 * Hall numbers with no xsalpl row, kept so getSal does not query them again.
	 */
	private ArrayList<Integer> noSal = new ArrayList<Integer>();

	private static String rowColumns;
	static
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 60; i++)
		{
			buf.append("RADH$" + (i + 1));
			if (i < 59)
			{
				buf.append(",");
			}
		}
		rowColumns = buf.toString();
	}

	@Override
	public String getSqlString(DefaultDataObject object)
	{
		try 
		{
			// Seed from max(teller); if mx comes back as an empty string the counter stays 0 and
			// the first record gets teller 1.
			if (xbloggcounter < 0)
			{
				List<DefaultDataObject> xbLogCountObject = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select max(teller) as mx from xblogg");
				xbloggcounter = 0;
				if (xbLogCountObject != null)
				{
					if (xbLogCountObject != null && xbLogCountObject.size() > 0)
					{
						Object value = xbLogCountObject.get(0).getValue("mx");
						if (!value.equals(""))
						{
							xbloggcounter = (Integer) value;
						}
					}
				}
			}
			Integer salNr = (Integer) object.getValue("SalNR");
			// Hall 157 is treated as hall 11 for the lookups and for the sal column.
			if (salNr == 157)
			{
				salNr = 11;
			}
			int arrNr = getArrNr((Date) object.getValue("Dato"), new Timestamp(((Time) object.getValue("StartKL")).getTime()), salNr);
			// Incremented before the insert is built, so with an existing maximum of 41 this
			// record gets teller 42.
			xbloggcounter++;

			Object oRadNr = object.getValue("RadNr");
			// RadNr may arrive as text; text that is not a number becomes row 0.
			if (oRadNr instanceof String)
			{
				try
				{
					oRadNr = Integer.valueOf(oRadNr.toString());
				}
				catch (NumberFormatException e)
				{
					oRadNr = 0;
				}
			}
			int radNr = maprow((Integer) oRadNr, salNr);
			try
			{
				Object seteNr = object.getValue("SeteNr");
				// An empty seat number is written as 0 so it fits the %d conversion.
				if (seteNr.equals(""))
				{
					seteNr = 0;
				}
				
				// Values go in as literals, dates and times through date2cla and time2cla; a
				// decimal comma in Belop becomes a point, so 85,50 is written 85.50, and
				// TransTidspunkt supplies both solgt_dato and solgt_kl.
				return String.format("insert into xblogg (dato,           kl,             sal, kino, arr_nr, teller, aksjon, billkat, pris, betalmed, kinok_nr, kundenr, solgt_av, antall, solgt_dato,     solgt_kl,       bid, rad, sete, bid_hele, refnr, ebill_nr, utref, ledig, annul_dato, reservasjon_nr, frd_sysid) values " +
						             "                                (date2cla('%s'), time2cla('%s'), %d,  0,    %d,     %d,     0,      %d,      %s,   '',       0,        0,       '',       1,      date2cla('%s'), time2cla('%s'), '',  %d, '%d',  '',       '',    '',       0,     0,     0,          0,              0)",
						object.getValue("Dato"), TextUtil.formatTime((Date) object.getValue("StartKL")), salNr, arrNr, xbloggcounter, object.getValue("dx_kat"), object.getValue("Belop").toString().replace(",", "."), 
						TextUtil.dbFormat(new Timestamp(((Timestamp) object.getValue("TransTidspunkt")).getTime())),
						TextUtil.formatTime(new Timestamp(((Timestamp) object.getValue("TransTidspunkt")).getTime())),
						radNr,
						seteNr);
			} catch (IllegalFormatConversionException e)
			{
				// Reached when a value's type does not fit its conversion, such as a non-integer
				// dx_kat for %d; the caller gets null instead of SQL.
				e.printStackTrace();
				return null;
			}
		}
		catch (DatabaseException e)
		{
			// A failed counter query, or a show missing from xforest, also makes the method return
			// null.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void initialize(Element element)
	{
	}

	/**
	 * Same steps as getSqlString, but the insert runs with bound parameters and any
	 * DatabaseException reaches the caller.
	 */
	@Override
	public void handle(DefaultDataObject object) throws DatabaseException
	{
		if (xbloggcounter < 0)
		{
			List<DefaultDataObject> xbLogCountObject = DataObject.load(DefaultDataObject.class,
					"select max(teller) as mx from xblogg");
			xbloggcounter = 0;
			if (xbLogCountObject != null && xbLogCountObject.size() > 0)
			{
				Object value = xbLogCountObject.get(0).getValue("mx");
				if (!value.equals(""))
				{
					xbloggcounter = (Integer) value;
				}
			}
		}
		Integer salNr = (Integer) object.getValue("SalNR");
		if (salNr == 157)
		{
			salNr = 11;
		}
		int arrNr = getArrNr((Date) object.getValue("Dato"), new Timestamp(((Time) object.getValue("StartKL")).getTime()), salNr);
		xbloggcounter++;
		Object oRadNr = object.getValue("RadNr");
		if (oRadNr instanceof String)
		{
			try
			{
				oRadNr = Integer.valueOf(oRadNr.toString());
			}
			catch (NumberFormatException e)
			{
				oRadNr = 0;
			}
		}
		int radNr = maprow((Integer) oRadNr, salNr);
		// Parameters bind in column order: kino, aksjon, kinok_nr and kundenr are 0, antall is 1,
		// and betalmed, solgt_av, bid, bid_hele, refnr, ebill_nr and utref are empty strings.
		Database.execute("insert into xblogg (dato, kl, sal, kino, arr_nr, teller, aksjon, billkat, pris, betalmed, kinok_nr, kundenr, solgt_av, antall, solgt_dato, solgt_kl, bid, rad, sete, bid_hele, refnr, ebill_nr, utref) values " +
						 "                   (?,     ?,  ?,   ?,    ?,      ?,      ?,      ?,       ?,    ?,       ?,        ?,       ?,       ?,      ?,          ?,        ?,   ?,   ?,     ?,         ?,     ?,        ?)",
						 object.getValue("Dato"), object.getValue("StartKL"), salNr, 0, arrNr, xbloggcounter, 0, object.getValue("dx_kat"), object.getValue("Belop"), "", 0, 0, "", 1, 
						 new Timestamp(((Timestamp) object.getValue("TransTidspunkt")).getTime()),
						 new Timestamp(((Timestamp) object.getValue("TransTidspunkt")).getTime()),
						 "",
						 radNr,
						 object.getValue("SeteNr"),
						 "",
						 "",
						 "",
						 "");
	}

	/**
	 * Returns the hall's plan with RAD1 to RAD60 holding each row's 60 bytes and length1 to
	 * length60 its count of non-blank bytes, or null when xsalpl has no row for the hall.
	 */
	private DefaultDataObject getSal(int salNr) throws DatabaseException
	{
		DefaultDataObject sal = saler.get(salNr);
		if (sal == null && !noSal.contains(salNr))
		{
			List<DefaultDataObject> rows = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", salNr);
			if (rows.size() == 0)
			{
				noSal.add(salNr);
				return null;
			}
			sal = rows.get(0);
			byte[] saldata = (byte[]) sal.getValue("saldata");
			// 60 rows of 60 bytes each start at offset 500; a blank byte means no seat
			for (int i = 0; i < 60; i++)
			{
				byte[] rad = new byte[60];
				System.arraycopy(saldata, (8 * 60) + 20 + (i * 60), rad, 0, 60);
				sal.setValue(String.format("RAD%d", i + 1), rad);
				int seats = 0;
				for (int seat = 0; seat < 60; seat++)
				{
					if (rad[seat] != ' ')
					{
						seats++;
					}
				}
				// A row with 12 non-blank bytes gets 12; an all-blank row gets 0 and is not
				// counted by maprow.
				sal.setValue(String.format("length%d", i + 1), seats);
			}
			saler.put(salNr, sal);
		}

		return sal;
	}

	/**
	 * Maps a row number that counts only non-empty rows to a physical row index from 1 to 60: if
	 * rows 1 and 2 are blank and row 3 has seats, row 1 maps to 3. The row comes back unchanged
	 * when the hall has no plan, when it exceeds the count of non-empty rows, or after a
	 * DatabaseException.
	 */
	private int maprow(int row, int salNr)
	{
		try
		{
			int theRowNumber = 0;
			for (int i = 1; i <= 60; i++)
			{
				DefaultDataObject sal = getSal(salNr);
				if (sal == null)
				{
					return row;
				}
				int length = (Integer) sal.getValue(String.format("length%d", i));
				if (length > 0)
				{
					theRowNumber++;
				}
				if (row == theRowNumber)
				{
					return i;
				}
			}
		} 
		catch (DatabaseException e)
		{
			ExceptionHandler.handle(e);
		}
		return row;
	}

	/**
	 * Finds the show in xforest whose date, start time with seconds :00 appended and hall all
	 * match, and takes ARR_NR from its first row. When there is no match, a DatabaseException
	 * naming the hall, date and time is thrown.
	 */
	public int getArrNr(Date dato, Date kl, int salNr) throws DatabaseException
	{
		Key key = new Key(dato, kl, salNr);
		Integer arrNr = arrnrMap.get(key);
		if (arrNr == null)
		{
			List<DefaultDataObject> forest = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class,
				String.format("select * from xforest where cladate(dato) = '%s' and clatime(kl) = '%s:00' and sal = ?", TextUtil.dbFormat(dato), TextUtil.formatTime(kl)), salNr);
			if (forest.size() == 0)
			{
				throw new DatabaseException(String.format("Kunne ikke finne sal %d %s kl %s", salNr, dato.toString(), kl.toString()));
			}
			arrNr = (Integer) forest.get(0).getValue("ARR_NR");
			arrnrMap.put(key, arrNr);
		}
		return arrNr;
	}
	
	private class Key
	{
		Date dato;
		Date kl;
		int salNr;

		private Key(Date dato, Date kl, int salNr)
		{
			this.dato = dato;
			this.kl = kl;
			this.salNr = salNr;
		}
	}
}
