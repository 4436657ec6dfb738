/*
 * Reads xresdet_tps rows within fixed date bounds from MySQL. It writes one xresdet insert
 * statement per row into a SQL script that starts with "use dx;", with p_id fixed to 144.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

public class XResdetCreate {

	public static void main(String[] args) throws Exception {
		// The database host comes from the dx-db-host setting, defaulting to localhost.
		Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://" + com.dx.common.Settings.getInstance().getValue("dx-db-host", "localhost") + "/dx", "dx", "PASSWORD");
		
		PrintStream output = new PrintStream(new FileOutputStream("c:\\tmp\\bokul-resdet.sql"));
		
		output.println("use dx;");
		
		List<DefaultDataObject> resdets = DataObject.load(DefaultDataObject.class, "select * from xresdet_tps where dato >= 77395 AND hentefrist < 77387");
		for (int i = 0; i < resdets.size(); ++i) {
			DefaultDataObject resdet = resdets.get(i);
			// Text columns go through quote, with kunde_id converted from ISO-8859 to UTF-8 first;
			// Historikk_Nr uses %s, so a null there is written as an unquoted null.
			output.println(String.format("insert into xresdet (p_id, ledig, resnr, historikk_nr, arr_nr, nr, kunde_id, dato, kl, sal, rad, sete, ant_pl, ant_hent, ant_res, dato_res, kl_res, dato_hent, kl_hent, dato_slett, kl_slettet, operator, hentefrist) values (144, %d, %d, %s, %d, '%s', '%s', %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, '%s', %d);",
					resdet.getValue("LEDIG"), resdet.getValue("resnr"), resdet.getValue("Historikk_Nr"), resdet.getValue("arr_nr"), quote(resdet.getValue("NR")), quote(TextUtil.iso8859toutf8((String)resdet.getValue("kunde_id"))), resdet.getValue("DATO"), resdet.getValue("KL"), resdet.getValue("SAL"), resdet.getValue("RAD"),
					resdet.getValue("SETE"), resdet.getValue("ANT_PL"), resdet.getValue("ANT_HENT"), resdet.getValue("ANT_RES"), resdet.getValue("DATO_RES"), resdet.getValue("KL_RES"), resdet.getValue("DATO_HENT"),
					resdet.getValue("KL_HENT"), resdet.getValue("DATO_SLETT"), resdet.getValue("KL_SLETTET"), quote(resdet.getValue("OPERATOR")), resdet.getValue("HENTEFRIST")));
		}
		
		output.close();

		System.exit(0);
	}

	/**
	 * Escapes backslashes before apostrophes so the added escapes are not doubled, e.g. O'Hara
	 * becomes O\'Hara; a null value becomes the text null.
	 */
	private static String quote(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
	
}
