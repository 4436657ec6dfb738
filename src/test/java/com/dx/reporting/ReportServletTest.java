package com.dx.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.tools.LocalDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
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
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();

			new ReportServlet().doGet(request("/reports/efestival/kjoreseddel.xml", params), response(pdf));

			assertEquals("%PDF", new String(pdf.toByteArray(), 0, 4, "ISO-8859-1"));
			PDDocument document = PDDocument.load(new ByteArrayInputStream(pdf.toByteArray()));
			String text;
			try {
				text = new PDFTextStripper().getText(document);
			} finally {
				document.close();
			}
			for (String expected : new String[] { "Kjøreseddel", "Henting", "01.06.2026", "10:15", "Lufthavna", "Festivalhotellet", "Testbuss", "Sjåfør Testesen" })
				assertTrue(expected + " missing in:\n" + text, text.contains(expected));
		} finally {
			Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id = ?", trip);
			Database.execute("delete from aktivitet where id = ?", trip);
			Database.execute("delete from transportmiddel where id = ?", car);
			Database.execute("delete from person where id = ?", person);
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
