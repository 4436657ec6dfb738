/*
 * Fills in missing filmnummer on one partner's ebreceipt rows within a dato range and one
 * t_status, copying std_filmnr from the ixshow row joined on partner and arr_nr. Exit status is 0
 * on success and 1 when a DatabaseException is thrown.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.List;

public class FixFilmnummer {

	public static void main(String[] args) {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Copy Sal"));
		EBConnect.initialize();
		try {
			// Rows that already have filmnummer, or whose show has no std_filmnr, are excluded, so
			// a rerun leaves filled rows untouched.
			List<DefaultDataObject> fix = DataObject.load(DefaultDataObject.class, "select ebreceipt.id, ixshow.std_filmnr from ebreceipt join ixshow on ebreceipt.partner_id = ixshow.p_id and ebreceipt.arr_nr = ixshow.arr_nr\n" +
					" where ebreceipt.partner_id = 126 and ebreceipt.dato >= 20120801 and ebreceipt.dato < 20120901\n" +
					" and ebreceipt.t_status = 23\n" +
					" and ixshow.std_filmnr is not null and ebreceipt.filmnummer is null");
			for(int i=0;i<fix.size();i++){
				DefaultDataObject ebreceipt = fix.get(i);
				Database.execute("update ebreceipt set filmnummer = ? where id = ?", ebreceipt.getValue("std_filmnr"), ebreceipt.getValue("id"));
			}
			System.exit(0);
		} catch (DatabaseException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
