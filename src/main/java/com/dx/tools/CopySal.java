/*
 * Command-line tool that sets up the client connection under an application name, loads one
 * partner row and one Sal row by fixed IDs, and asks the remote seat tool service to copy that Sal
 * to the partner, in that order.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.seattool.RemoteSeattool;
import com.dx.net.EBConnect;
import com.dx.net.RemoteHttpProxy;

public class CopySal {

	public static void main(String[] args) throws Exception {
		long partnerID = 1134;
		long salID = 1039;
		try {
			Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Copy Sal"));
			EBConnect.initialize();
			// get(0) throws IndexOutOfBoundsException when no row matches, and the catch below
			// prints it.
			Partner partner = DataObject.load(Partner.class, "select * from ixpartner where partner_id = ?", partnerID).get(0);
			Sal sal = DataObject.load(Sal.class, "select * from Sal where id = ?", salID).get(0);
			RemoteHttpProxy.getInstance(RemoteSeattool.class).copySal(sal, partner);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Exits with status 0 even after a printed exception.
		System.exit(0);
	}
}
