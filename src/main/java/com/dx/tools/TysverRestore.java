/*
 * Exports xblogg rows from a fixed date onward through an ODBC source and writes each loaded row,
 * in load order, as a serialized object to a file. Before writing, the rows are keyed by arr_nr,
 * rad and sete into a map, and the same query is loaded a second time and checked against that
 * map. The write loop reads only the first list.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class TysverRestore {

	public static void main(String[] args) throws Exception {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:tps_input");
		Database.setCloseResultSet(false);

		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("c:\\tps\\output.dat"));

		List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d '2010-11-08'}");
		System.out.println(String.format("%d entries", list.size()));


		HashMap<Key, DefaultDataObject> original = new HashMap<Key, DefaultDataObject>();
		for (int i=0;i<list.size();i++) {
			DefaultDataObject d = list.get(i);
			// Rows with the same arr_nr, rad and sete overwrite one another, so the map keeps the
			// last one loaded.
			original.put(new Key(d), d);
		}

		List<DefaultDataObject> duplicates = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d '2010-11-08'}");

		for (int i=0;i<duplicates.size();i++) {
			DefaultDataObject d = duplicates.get(i);
			Key key = new Key(d);
			DefaultDataObject originalObject = original.get(key);

			// Keys not seen in the first load are added to the map; keys already present compare
			// solgt_dato and then solgt_kl.
			if (originalObject == null) {
				original.put(key, d);
			} else if (d.getValue("solgt_dato").equals(originalObject.getValue("solgt_dato"))) {
				if (!d.getValue("solgt_kl").equals(originalObject.getValue("solgt_kl"))) {
				}
			}
		}

		for (int i=0;i<list.size();i++) {

			DefaultDataObject d = list.get(i);

			// Each row object must be Serializable, or writeObject throws
			// NotSerializableException.
			oos.writeObject(d);
			System.out.println(String.format("Wrote %d object", i));
		}
		oos.close();
		System.exit(0);
	}

	/**
	 * Map key over three int fields; equals and hashCode use the same fields, so equal keys hash
	 * alike, e.g. 1, 2, 3 hashes to (1*31+2)*31+3 = 1026.
	 */
	private static class Key {
		int arrnr;
		int rad;
		int sete;

		/**
		 * The three columns must hold Integer values; a null or another numeric type fails in the
		 * cast or the unboxing.
		 */
		private Key(DefaultDataObject d) {
			this.arrnr = (Integer)d.getValue("arr_nr");
			this.rad = (Integer)d.getValue("rad");
			this.sete = (Integer)d.getValue("sete");
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Key)) return false;

			Key key = (Key) o;

			if (arrnr != key.arrnr) return false;
			if (rad != key.rad) return false;
			if (sete != key.sete) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = arrnr;
			result = 31 * result + rad;
			result = 31 * result + sete;
			return result;
		}
	}

}
