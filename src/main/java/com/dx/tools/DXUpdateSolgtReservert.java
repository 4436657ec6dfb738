/*
 * Recomputes seat counts in xforest from an ODBC source in two passes. The first pass sums
 * reserved seats per date, time and hall from xresdet and writes them to reservert. The second
 * pass sums sold tickets from xblogg and derives ledig and besok from them. The passes must run in
 * this order, because the second update reads the reservert and ant_plasser values that the first
 * one sets.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class DXUpdateSolgtReservert {

	public static void main(String[] args) throws DatabaseException {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:festiviteten");
		Database.setCloseResultSet(false);
		List<DefaultDataObject> reservationCount = DataObject.load(DefaultDataObject.class, "select dato, kl, sal, sum(ant_pl) as antall from xresdet group by dato, kl, sal");
		for(int i=0;i<reservationCount.size();i++){
			DefaultDataObject reservation = reservationCount.get(i);
			// Also resets ant_plasser to the current ledig value in the same statement; xforest
			// rows with no reservations keep their old values.
			Database.execute("update xforest set ant_plasser = ledig, reservert = ? where dato = ? and kl = ? and sal = ?"
					,reservation.getValue("antall"), reservation.getValue("dato"), reservation.getValue("kl"), reservation.getValue("sal"));
		}
		List<DefaultDataObject> saleCount = DataObject.load(DefaultDataObject.class, "select dato, kl, sal, sum(antall) as antall from xblogg group by dato, kl, sal");
		for(int i=0;i<saleCount.size();i++){
			DefaultDataObject sale = saleCount.get(i);
			// Example: ant_plasser 100, reservert 10 and antall 30 give ledig 60 and besok 30.
			Database.execute("update xforest set ledig = ant_plasser - reservert - ?, besok = ? where dato = ? and kl = ? and sal = ?"
					,sale.getValue("antall"), sale.getValue("antall"), sale.getValue("dato"), sale.getValue("kl"), sale.getValue("sal"));
		}
		System.exit(0);
	}
}
