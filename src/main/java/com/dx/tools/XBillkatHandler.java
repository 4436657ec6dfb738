/*
 * Handler that applies one ticket price row for a performance. Categories below 11 update a price
 * column pair on xforest, and higher ones insert into XFOREXP. initialize does nothing and
 * getSqlString returns null.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class XBillkatHandler implements Handler {

	public XBillkatHandler() {
	}

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject object) {
		return null;
	}

	public void handle(DefaultDataObject object) throws DatabaseException {
		Number arrNR = (Number)object.getValue("ForestillingsNr");
		Number kategori = (Number)object.getValue("dx_kat");
		Object pris = object.getValue("pris");
		
		// The category number picks the column names; dx_kat 3 gives "set BP3 = ?, BA3 = 1".
		if (kategori.intValue() < 11) {
			Database.execute("update xforest set BP" + kategori.intValue() + " = ?, BA" +kategori.intValue()+ " = 1 where arr_nr = ?", pris, arrNR);
		} else {
			Database.execute("insert into XFOREXP (ID_FOREST, ID_EXPRIS, PRIS) values (?,?,?)", arrNR, kategori, pris);
		}
	}

}
