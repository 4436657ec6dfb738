package com.dx.ebillett.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.web.PageHandler;
import com.dx.tools.LocalDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app server's /ebs "sell" action: seats locked on the web become sold, seats that are not
 * locked are refused.
 */
public class EbsSellTest {
	private static long sectionID;

	@BeforeClass
	public static void section() throws Exception {
		LocalDatabase.initialize();
		// Every seat made by this class hangs off this one section row, since the sale only needs
		// a section to point at.
		sectionID = Database.execute("insert into Seksjon (description, sal_versjon_id, x, y) values ('Web', 0, 0, 0)");
	}

	/**
	 * Makes a seat and its sete_salg row for the show, in the given status, and returns the seat
	 * id.
	 */
	private long seat(long showID, int status) throws Exception {
		long id = Database.execute("insert into Sete (x, y, rotation, seksjon_id, group_id, number) values (0, 0, 0, ?, 0, 1)", sectionID);
		Database.execute("insert into sete_salg (show_id, sete_id, status, flag) values (?, ?, ?, 0)", showID, id, status);
		return id;
	}

	private int status(long showID, long seatID) throws Exception {
		// count returns the single value selected, which here is the status, not a row count.
		return Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seatID);
	}

	private static String get(final Map<String, String> params) throws Exception {
		final StringWriter out = new StringWriter();
		final PrintWriter writer = new PrintWriter(out);
		// The session answers null to every call.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(EbsSellTest.class.getClassLoader(),
				new Class[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		// The request answers only getParameter (from the map) and getSession. Every other call
		// gives null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(EbsSellTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getParameter")) {
							return params.get(args[0]);
						}
						if (method.getName().equals("getSession")) {
							return session;
						}
						return null;
					}
				});
		// The response hands out the writer, so whatever the page prints ends up in the returned
		// string.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(EbsSellTest.class.getClassLoader(),
				new Class[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getWriter")) {
							return writer;
						}
						return null;
					}
				});
		// doGet is protected. Reaching it through HttpServlet by reflection still runs
		// PageHandler's override, without a servlet container.
		Method doGet = HttpServlet.class.getDeclaredMethod("doGet", HttpServletRequest.class, HttpServletResponse.class);
		doGet.setAccessible(true);
		doGet.invoke(new PageHandler(), request, response);
		writer.flush();
		return out.toString();
	}

	private static Map<String, String> sell(long showID, long... seats) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "sell");
		params.put("showid", String.valueOf(showID));
		StringBuilder ids = new StringBuilder();
		for (long seat : seats) {
			// Seat ids are joined by commas, e.g. "17,18" for two seats.
			ids.append(ids.length() > 0 ? "," : "").append(seat);
		}
		params.put("seat", ids.toString());
		return params;
	}

	@Test
	public void sellsSeatsLockedOnTheWeb() throws Exception {
		// Each test draws its show id from its own range, so runs and tests rarely meet sete_salg
		// rows left by another.
		long showID = 800000000L + (System.nanoTime() % 10000000L);
		// Status 2 is a seat locked on the web, and 3 is sold.
		long a = seat(showID, 2);
		long b = seat(showID, 2);
		String reply = get(sell(showID, a, b));
		assertTrue(reply, reply.contains("status=\"OK\""));
		assertEquals(3, status(showID, a));
		assertEquals(3, status(showID, b));
	}

	@Test
	public void refusesSeatsThatAreNotLocked() throws Exception {
		long showID = 810000000L + (System.nanoTime() % 10000000L);
		long a = seat(showID, 2);
		long b = seat(showID, 0);
		// One unlocked seat refuses the whole sale. The locked seat stays at 2 and the free one at
		// 0.
		String reply = get(sell(showID, a, b));
		assertTrue(reply, reply.contains("status=\"NOK\""));
		assertEquals(2, status(showID, a));
		assertEquals(0, status(showID, b));
	}
}
