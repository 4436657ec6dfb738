package com.dx.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.reports.AndelEbillettRapport;
import com.dx.tools.LocalDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * The driving slip (reports/efestival/kjoreseddel.xml) as the app server serves it: request parameters in,
 * a PDF with the trip, vehicle and driver out. Needs fonts/ARIAL.TTF (.ci/services links it).
 */
public class ReportServletTest {

	@Test
	public void theDrivingSlipComesOutAsAPdfWithTheTripVehicleAndDriver() throws Exception {
		LocalDatabase.initialize();
		long person = Database.execute("insert into person (partner_id, fornavn, etternavn, mobil) values (1, 'Sjåfør', 'Testesen', '91234567')");
		long car = Database.execute("insert into transportmiddel (partner_id, navn, typegodkjenning) values (1, 'Testbuss', 'M2')");
		long trip = Database.execute("insert into aktivitet (partner_id, type, navn, tid_fra, tid_til, lokasjon_fra, lokasjon_til, passasjerer) "
				+ "values (1, 'transport', 'Henting', '2026-06-01 10:15', '2026-06-01 11:00', 'Lufthavna', 'Festivalhotellet', '7')");
		try {
			Database.execute("insert into transport_transportmiddel_sjafor (person_id, aktivitet_id, transportmiddel_id) values (?,?,?)", person, trip, car);
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("p_id", "1");
			params.put("aktivitet_id", String.valueOf(trip));
			String text = text("/reports/efestival/kjoreseddel.xml", params);
			for (String expected : new String[] { "Kjøreseddel", "Henting", "01.06.2026", "10:15", "Lufthavna", "Festivalhotellet", "Testbuss", "Sjåfør Testesen" })
				assertTrue(expected + " missing in:\n" + text, text.contains(expected));
		} finally {
			Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id = ?", trip);
			Database.execute("delete from aktivitet where id = ?", trip);
			Database.execute("delete from transportmiddel where id = ?", car);
			Database.execute("delete from person where id = ?", person);
		}
	}

	/** eAdmin's "Andel eBillettsalg": of two sold tickets one is returned (annulled), which leaves one sold. */
	@Test
	public void aReturnedTicketIsNotCountedAsSold() throws Exception {
		LocalDatabase.startProgram("eAdmin", "eadmin.exe");
		Connection.getInstance().login("admin", "admin");
		String title = "Andel " + System.nanoTime();
		long show = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats) values ('Bad', ?, '19:00', '21:00', curdate(), curdate(), 1, 0)", title);
		try {
			Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall, reservert_antall, totalt_antall_for_salg) values (?, 2, 0, 100)", show);
			long price = Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted) values (?, 'Voksen', '200', 1, 0)", show);
			long ticket = 0;
			for (int i = 0; i < 2; i++) {
				ticket = Database.execute("insert into ixshow_tickets (show_id, price_id, p_id, user_id, antall, price, date_time_sold, times_printed) values (?, ?, 1, 1, 1, '200', now(), 0)", show, price);
			}
			TransactionManager.getInstance().returnTickets(Arrays.asList(ticket), false, null, null);
			String text = text(new AndelEbillettRapport().getUrl());
			assertTrue(text, text.matches("(?s).*\n" + title + " \\S+ 1 .*"));
		} finally {
			Database.execute("delete from ixshow where frs_id = ?", show);
		}
	}

	/** A paragraph's text comes out in the order of the template, also around inline elements. */
	@Test
	public void paragraphTextBeforeAnInlineElementStaysInFront() throws Exception {
		Element p = DocumentHelper.parseText("<p>Fra <font style=\"bold\">Lufthavna</font><br/>til hotellet</p>").getRootElement();
		ReportParagraph paragraph = new ReportParagraph(new ReportFont("Arial", 11, 0, null), p);
		assertEquals("Fra Lufthavna\ntil hotellet", paragraph.getValue(new LinkedHashMap<String, String>()));
	}

	/** The text of the PDF the app server makes for a report URL as the clients ask for it. */
	public static String text(String url) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String param : url.substring(url.indexOf('?') + 1).split("&")) {
			if (param.length() > 0) {
				params.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
			}
		}
		return text(url.substring(url.indexOf("/reports/"), url.indexOf('?')), params);
	}

	private static String text(String uri, Map<String, String> params) throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new ReportServlet().doGet(request(uri, params), response(pdf));
		assertEquals("%PDF", new String(pdf.toByteArray(), 0, 4, "ISO-8859-1"));
		PDDocument document = PDDocument.load(new ByteArrayInputStream(pdf.toByteArray()));
		try {
			return new PDFTextStripper().getText(document);
		} finally {
			document.close();
		}
	}

	private static HttpServletRequest request(final String uri, final Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(ReportServletTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getRequestURI": return uri;
						case "getParameterNames": return Collections.enumeration(params.keySet());
						case "getParameter": return params.get(args[0]);
						default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static HttpServletResponse response(final ByteArrayOutputStream out) {
		final ServletOutputStream stream = new ServletOutputStream() {
			public void write(int b) {
				out.write(b);
			}
		};
		return (HttpServletResponse) Proxy.newProxyInstance(ReportServletTest.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "setContentType": return null;
						case "getOutputStream": return stream;
						default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
