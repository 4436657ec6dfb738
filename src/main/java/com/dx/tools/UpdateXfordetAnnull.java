/*
 * Handler that subtracts the record's antall and Belop from the xfordet row matching sal, dato,
 * kl, salgsdato and billett_nr. Each call subtracts again, so handling the same record twice
 * lowers the totals twice.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXfordetAnnull implements Handler {

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject obj) {
		return null;
	}

	public void handle(DefaultDataObject obj) throws DatabaseException {
		Object sal = obj.getValue("SalNr");
		Object dato = obj.getValue("Dato");
		Object startKl = obj.getValue("StartKL");
		Object tid = obj.getValue("tid");
		Object antall = obj.getValue("antall");
		// Belop is truncated to an int before subtracting, e.g. 150.75 subtracts 150.
		Object belop = ((Number) obj.getValue("Belop")).intValue();
		Object billNr = obj.getValue("dx_kat");

		Database.execute("update xfordet set antall = antall - ?, BELOP_BRUTTO = BELOP_BRUTTO - ? where sal = ? and dato = ? and kl = ? and salgsdato = ? and billett_nr = ?",
				antall,
				belop,
				sal,
				dato,
				startKl,
				tid,
				billNr
			);
	}
}
