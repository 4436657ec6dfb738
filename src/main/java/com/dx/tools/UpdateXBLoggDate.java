/*
 * Copies DATO and KL from xforest rows after a fixed date onto the xblogg rows with the matching
 * ARR_NR. Rows are first collected in a map by ARR_NR, so each number gets one update, taken from
 * the last loaded row with that number. The updates run in HashMap iteration order.
 */
package com.dx.tools;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UpdateXBLoggDate {

	public static void main(String[] args) throws Exception {

		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");

		Database.setCloseResultSet(false);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, "select * from xforest where dato > ?", Util.getDate("01.09.2010"));
		HashMap<Integer, DefaultDataObject> map = new HashMap<Integer, DefaultDataObject>();
		for (int i=0;i<list.size();i++) {
			DefaultDataObject obj = list.get(i);
			map.put((Integer)obj.getValue("ARR_NR"), obj );
		}

		Set<Integer> set = map.keySet();
		Iterator<Integer> iterator = set.iterator();
		while (iterator.hasNext()) {
			int arrNr = iterator.next();
			DefaultDataObject d = map.get(arrNr);

			// Uses JDBC escape literals, with DATO formatted as yyyy-MM-dd and KL as HH:mm:ss, so
			// both columns must hold Date values.
			String sql = String.format("update xblogg set DATO = {d'%s'}, KL = {t'%s'} where ARR_NR = %d", dateFormat.format(d.getValue("DATO")), timeFormat.format(d.getValue("KL")), arrNr);
			System.out.println(sql);
			Database.execute(sql);
		}

		System.exit(0);
	}
}
