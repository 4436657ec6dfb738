/*
 * Handler that sets BILLETT_NR to dx_kat on the xfordet rows matching the record's sal, dato, kl,
 * salgsdato, antall and billett_pris. getSqlString returns null, so only handle does any work.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXfordetBillKat implements Handler {

	public void initialize(Element element) {
	}

	public String getSqlString(DefaultDataObject obj) {
		return null;
	}

	public void handle(DefaultDataObject obj) throws DatabaseException {
		Object sal = obj.getValue("Sal");
		Object dato = obj.getValue("Dato");
		Object startKl = obj.getValue("Kl");
		Object tid = obj.getValue("tid");
		Object antall = obj.getValue("antall");
		// Belop is truncated to an int, so a Belop of 150.75 only matches rows whose billett_pris
		// is 150.
		Object belop = ((Number) obj.getValue("Belop")).intValue();
		Object billNr = obj.getValue("dx_kat");

		Database.execute("update xfordet set BILLETT_NR = ? where sal = ? and dato = ? and kl = ? and salgsdato = ? and antall = ? and billett_pris = ?",
				billNr,
				sal,
				dato,
				startKl,
				tid,
				antall,
				belop
			);
	}
}
