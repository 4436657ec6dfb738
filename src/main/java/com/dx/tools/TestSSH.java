/*
 * Benchmarks a fixed database query through the application's connection setup. After one warm-up
 * select now(), it runs the same query in an endless loop and, at most once per second, prints the
 * total elapsed ms and an average per query. System.exit is reached only after a DatabaseException
 * leaves the loop.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.List;


public class TestSSH {

	public static void main(String[] args) {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("TestSSH"));
		EBConnect.initialize();


		try {
            DataObject.load(DefaultDataObject.class, "select now()");
            long start = System.currentTimeMillis();
            long last = start;

			int i=0;
			while (true) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("select SQL_NO_CACHE * from ixshow where dato = 20140301");


                List<DefaultDataObject> arrangementsOnDate = DataObject.load(DefaultDataObject.class, buffer.toString());

				long end = System.currentTimeMillis();
				long used = end - start;
				if ((end - last) >= 1000) {

					// i has not yet been incremented for the query just timed, so 10 queries in
					// 1000 ms print 1000/9; if the first query alone takes a second, i is 0 and
					// the float division prints Infinity.
					System.out.println(String.format("Spent %dms, average is %f", used, used / (float)i));
					last = end;
				}
				i++;
			}

		} catch (DatabaseException e) {
			e.printStackTrace();
		}


		System.exit(0);
	}
}
