/*
 * Turns one source row, read by column index, into an xforest insert. getSqlString builds the
 * statement as text and handle runs it with bound parameters. Both branch on the type number in
 * column 7: type 1 fills FILMNR, and any other type fills ORDRE_NR instead. Missing free, reserved
 * and sold counts become 0, and ANT_PLASSER is their sum.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import org.dom4j.Element;

public class XForestHandler implements Handler {

	public XForestHandler() {
	}

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject object) {
		// Column layout: 1 date, 2 start, 3 hall, 4 title, 5 order, 6 film, 7 type, 8 arr_nr, 10
		// sold, 11 reserved, 12 free, 13 end time, 16 tenant, 17 numbering.
		Date dato = (Date)object.getValue(1);
		Timestamp kl = new Timestamp(((Time)object.getValue(2)).getTime());
		Timestamp ferdig = new Timestamp(((Time)object.getValue(13)).getTime());
		int sal = ((Integer)object.getValue(3)).intValue();
		
		// The title goes inside double quotes in the SQL text. Backslashes are escaped before
		// quotes so the backslash added for a quote is not doubled, e.g. a"b becomes a\"b.
		String tittel = ((String)object.getValue(4)).replace("\\", "\\\\").replace("\"", "\\\"");

		
		Integer ordreNr = ((Integer)object.getValue(5));
		Integer filmNr = ((Integer)object.getValue(6));
		int typenr = ((Integer)object.getValue(7)).intValue();
		Number arrNr = (Number)object.getValue(8);
		// The text form always sets BILLETTSALG to 1 instead of reading column 9.
		Number billettsalg = 1;
		Number antSolgt = (Number)object.getValue(10);
		Number antReservert = (Number)object.getValue(11);
		Number antLedig = (Number)object.getValue(12);
		Number leietakernr = (Number)object.getValue(16);
		Number nummerert = (Number)object.getValue(17);
		
		// A missing tenant number defaults to 1.
		if (leietakernr == null) {
			leietakernr = 1;
		}
		
		if (antLedig == null) {
			antLedig = 0;
		}
		if (antReservert == null) {
			antReservert = 0;
		}
		if (antSolgt == null) {
			antSolgt = 0;
		}
		
		// Both forms use the start time for KL_INN and the end time for KL_UT and TIL_KL. With
		// free 100, reserved 5 and sold 20, ANT_PLASSER is 125.
		if (typenr == 1) {
			return String.format("insert into xforest (DATO, KL, SAL, TITTEL, FILMNR, ORDRE_NR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER, KINO, LEIETAKERNR, OPPGJ_STATUS, NUMMERERT) values (date2cla('%s'),time2cla('%s'),'%s',\"%s\",'%s', 0,%d, time2cla('%s'),time2cla('%s'),time2cla('%s'),%d,%d,%d,%d,%d,true,%d,0, %d)",
					dato, TextUtil.formatTime(kl), sal, tittel.trim(), filmNr, arrNr, TextUtil.formatTime(kl), TextUtil.formatTime(ferdig), TextUtil.formatTime(ferdig), billettsalg, antLedig, antReservert, antSolgt, antLedig.intValue() + antReservert.intValue() + antSolgt.intValue(), leietakernr, nummerert);
		} else {
			// Here the column list has ORDRE_NR before FILMNR, so ordreNr fills ORDRE_NR, FILMNR
			// gets '0' and KINO is false.
			return String.format("insert into xforest (DATO, KL, SAL, TITTEL, ORDRE_NR, FILMNR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER, KINO, LEIETAKERNR, OPPGJ_STATUS, NUMMERERT) values (date2cla('%s'),time2cla('%s'),'%s',\"%s\", '%s','0',%d, time2cla('%s'),time2cla('%s'),time2cla('%s'),%d,%d,%d,%d,%d,false,%d,0, %d)",
					dato, TextUtil.formatTime(kl), sal, tittel.trim(), ordreNr, arrNr, TextUtil.formatTime(kl), TextUtil.formatTime(ferdig), TextUtil.formatTime(ferdig), billettsalg, antLedig, antReservert, antSolgt, antLedig.intValue() + antReservert.intValue() + antSolgt.intValue(), leietakernr, nummerert);
		}
	}

	/**
	 * Parameters are bound here, so the title is only trimmed, not escaped.
	 */
	public void handle(DefaultDataObject object) throws DatabaseException {
		Date dato = (Date)object.getValue(1);
		Timestamp kl = new Timestamp(((Time)object.getValue(2)).getTime());
		Timestamp ferdig = new Timestamp(((Time)object.getValue(13)).getTime());
		// Columns 14 and 15 are converted for every row, though only the non-film branch uses
		// them, so they must hold Time values in both cases.
		Timestamp inn = new Timestamp(((Time)object.getValue(14)).getTime());
		Timestamp ut = new Timestamp(((Time)object.getValue(15)).getTime());
		int sal = ((Integer)object.getValue(3)).intValue();
		
		String tittel = (String)object.getValue(4);

		
		Integer ordreNr = ((Integer)object.getValue(5));
		Integer filmNr = ((Integer)object.getValue(6));
		int typenr = ((Integer)object.getValue(7)).intValue();
		Number arrNr = (Number)object.getValue(8);
		Number billettsalg = (Number)object.getValue(9);
		Number antSolgt = (Number)object.getValue(10);
		Number antReservert = (Number)object.getValue(11);
		Number antLedig = (Number)object.getValue(12);
		
		if (antLedig == null) {
			antLedig = 0;
		}
		if (antReservert == null) {
			antReservert = 0;
		}
		if (antSolgt == null) {
			antSolgt = 0;
		}
		
		// For film rows, ORDRE_NR is 0, BILLETTSALG is 1 and KL_INN is the start time.
		if (typenr == 1) {
			Database.execute("insert into xforest (DATO, KL, SAL, TITTEL, FILMNR, ORDRE_NR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					dato, kl, sal, tittel.trim(), filmNr, 0, arrNr, kl, ferdig, ferdig, 1, antLedig, antReservert, antSolgt, antLedig.intValue() + antReservert.intValue() + antSolgt.intValue());
		} else {
			// Other rows take door times from columns 14 and 15, BILLETTSALG from column 9,
			// ARR_TYPE 'Kul' and START_BILLETTSALG set to the date the tool runs.
			Database.execute("insert into xforest (DATO, KL, SAL, TITTEL, ORDRE_NR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER, ARR_TYPE, START_BILLETTSALG) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?, 'Kul', ?)",
					dato, kl, sal, tittel.trim(), ordreNr, arrNr, inn, ut, ferdig, billettsalg, antLedig, antReservert, antSolgt, antLedig.intValue() + antReservert.intValue() + antSolgt.intValue(), new java.sql.Date(new java.util.Date().getTime()));
		}
	}

}
