package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Participants who got their punch card at the start but are not registered at the finish: those
 * still out on the tour.
 */
public class IkkeMaalReport implements Report {
	private Show show;

	/**
	 * Starters are tickets that are used and have no status. Anyone with an aktivitet_person row
	 * on any activity of the same show counts as finished. The left join keeps tickets with no
	 * known user. Ordered by start time, so those out longest come first.
	 */
	public static final String SQL = "select person.fornavn, person.etternavn, person.mobil, person.telefon, ixshow_tickets.deltaker_telefon, ixshow_tickets.used_date_time, ixusers.username " +
			"from ixshow_tickets join person on ixshow_tickets.person_id = person.id left join ixusers on ixshow_tickets.used_by = ixusers.user_id " +
			"where ixshow_tickets.show_id = ? and ixshow_tickets.used and ixshow_tickets.status is null " +
			"and not exists (select 1 from aktivitet, aktivitet_person where aktivitet.frs_id = ixshow_tickets.show_id and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ixshow_tickets.person_id) " +
			"order by ixshow_tickets.used_date_time, person.etternavn, person.fornavn";

	public static List<DefaultDataObject> load(Show show) throws DatabaseException {
		return DataObject.load(DefaultDataObject.class, SQL, show.getShowID());
	}

	/**
	 * The report as an html page: one row per participant still out.
	 */
	public String generateHtml() throws DatabaseException {
		List<DefaultDataObject> rows = load(show);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"><title>Ikke i mål</title></head><body>");
		html.append(String.format("<h2>Ikke i mål - %s</h2>", escape(show.getTittel())));
		// The suffix "e" gives "deltakere" for every count except exactly 1, including 0.
		html.append(String.format("<p>%d deltaker%s startet uten å være registrert i mål.</p>", rows.size(), rows.size() == 1 ? "" : "e"));
		html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\"><tr><th>Fornavn</th><th>Etternavn</th><th>Telefon</th><th>Startet</th><th>Levert ut av</th></tr>");
		for (int i = 0; i < rows.size(); i++) {
			DefaultDataObject row = rows.get(i);
			// Phone falls back from mobil to telefon to deltaker_telefon; an empty string counts
			// as missing.
			Object tlf = row.getValue("mobil");
			if (tlf == null || tlf.toString().length() == 0) tlf = row.getValue("telefon");
			if (tlf == null || tlf.toString().length() == 0) tlf = row.getValue("deltaker_telefon");
			Object started = row.getValue("used_date_time");
			html.append(String.format("<tr><td>%s</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>",
					escape(row.getValue("fornavn")), escape(row.getValue("etternavn")), escape(tlf),
					started instanceof Date ? format.format((Date) started) : "", escape(row.getValue("username"))));
		}
		html.append("</table></body></html>");
		return html.toString();
	}

	/**
	 * "&" is replaced first so the entities added afterwards are not escaped again. Quotes are
	 * left as they are, since values only go into element text.
	 */
	private static String escape(Object value) {
		if (value == null)
			return "";
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public boolean save(File file, Show selectedShow) throws Exception {
		if (!init(selectedShow))
			return false;
		// Written as UTF-8 to match the meta charset in the page head.
		PrintWriter output = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		output.print(generateHtml());
		output.close();
		return true;
	}

	public boolean view(Show selectedShow) throws Exception {
		if (!init(selectedShow))
			return false;
		// The query runs on the calling thread; only the window is built on the event thread.
		final String html = generateHtml();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JEditorPane pane = new JEditorPane("text/html", html);
				pane.setEditable(false);
				new DXInternalFrame(getName(), new JScrollPane(pane)).display(600, 500, true);
			}
		});
		return true;
	}

	/**
	 * False when there is no show or the show has no registration; save and view then produce
	 * nothing.
	 */
	public boolean init(Show show) {
		this.show = show;
		return show != null && show.hasRegistration();
	}

	public String getName() {
		return "Ikke i mål";
	}

	public boolean needsSelectShow() {
		return true;
	}

	public String getDescription() {
		return "Deltakere som har startet, men ikke er registrert i mål";
	}

	public String getSuffix() {
		return ".html";
	}

	public int getAuthorizationLevel() {
		return 3;
	}

	public String toString() {
		return getName();
	}
}
