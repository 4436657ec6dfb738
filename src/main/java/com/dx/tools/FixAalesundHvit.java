/*
 * Handler whose handle call moves xblogg rows from hall 75 back to hall 6, taking arr_nr from each
 * xforest show of one order that shares the row's date and time, then exits the JVM.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

import org.dom4j.Element;

public class FixAalesundHvit implements Handler {

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject object) {
		return null;
	}

	public void handle(DefaultDataObject o) throws DatabaseException {
		List<DefaultDataObject> arrs = DataObject.load(DefaultDataObject.class, "select arr_nr, dato, kl from xforest where ordre_nr = 4926");
		for(int i=0;i<arrs.size();i++){
			DefaultDataObject object = arrs.get(i);
			Database.execute("update xblogg set arr_nr = ?, sal = 6 where dato = ? and kl = ? and sal = 75", object.getValue("arr_nr"), object.getValue("dato"), object.getValue("kl"));
		}
		// The JVM stops here, so nothing after the handle call runs.
		System.exit(0);
	}
}
