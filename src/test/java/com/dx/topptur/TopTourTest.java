package com.dx.topptur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogInterface;
import com.dx.common.ReportErrorDialogManager;
import com.dx.csv.ImportTemplate;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.ShowConfiguration;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Person;
import com.dx.gui.SearchableCombo;
import com.dx.tools.LocalDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TopTour rules against the local database: registrations, punch cards handed out at the start
 * and participants in at the finish.
 */
public class TopTourTest {
	private long showID;
	private long tour3, brutt;
	private long[] persons = new long[3];

	@BeforeClass
	public static void login() throws Exception {
		LocalDatabase.loginPartner();
	}

	@Before
	public void createTour() throws Exception {
		showID = Database.execute("insert into ixshow (p_id, tittel, sal, heading, dato, kl, registrering) values (?, 'Topptur test', 'Bodø', 'BOT', date(now()), '08:00', 1)", LocalDatabase.PARTNER_ID);
		Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall) values (?, 3)", showID);
		tour3 = Database.execute("insert into aktivitet (frs_id, navn) values (?, '3 topper')", showID);
		Database.execute("insert into aktivitet (frs_id, navn) values (?, '7 topper')", showID);
		brutt = Database.execute("insert into aktivitet (frs_id, navn) values (?, 'Brutt')", showID);
		for (int i = 0; i < persons.length; i++) {
			persons[i] = Database.execute("insert into person (partner_id, fornavn, etternavn, fodselsdato) values (?, ?, 'Testesen', '1990-01-01')", LocalDatabase.PARTNER_ID, "Deltaker" + i);
			// Everyone has a ticket; the first two got their punch card at the start
			Database.execute("insert into ixshow_tickets (p_id, show_id, person_id, antall, used, used_date_time) values (?, ?, ?, 1, ?, ?)",
					LocalDatabase.PARTNER_ID, showID, persons[i], i < 2, i < 2 ? new java.util.Date() : null);
		}
	}

	@After
	public void deleteTour() throws Exception {
		Database.execute("delete from aktivitet_person where aktivitet_id in (select id from aktivitet where frs_id = ?)", showID);
		Database.execute("delete from aktivitet where frs_id = ?", showID);
		Database.execute("delete from ixshow_tickets where show_id = ?", showID);
		Database.execute("delete from paamelding where frs_id = ?", showID);
		Database.execute("delete from ixshow_konfigurasjon_verdier where arr_nr = ?", showID);
		Database.execute("delete from ixshow_sale where ixshow_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		for (int i = 0; i < persons.length; i++)
			Database.execute("delete from person where id = ?", persons[i]);
	}

	private Show show() throws Exception {
		return DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where frs_id = ?", showID).get(0);
	}

	private void finish(long personID, long activityID) throws Exception {
		Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, ?, now(), now())", personID, activityID, TopTourConstants.DELTAKER_FUNKSJON_ID);
	}

	@Test
	public void selfRegistrationIsStoredWithItsReferenceNumber() throws Exception {
		Registration registration = DataObject.create(Registration.class, new Object[] {Integer.valueOf(2), Float.valueOf(300f), Long.valueOf(showID)});
		// The reference number is the id followed by one digit
		assertEquals(registration.getId(), registration.getReferenceNumber() / 10);
		// The desk finds it as LoadRegistrationAction does
		List<Registration> found = DataObject.load(Registration.class, "select * from paamelding where referanse_nr = ? and frs_id = ?", registration.getReferenceNumber(), showID);
		assertEquals(1, found.size());
		assertEquals(registration, found.get(0));
	}

	@Test
	public void finishCountersCountStartedAndFinished() throws Exception {
		finish(persons[0], tour3);
		List<FinishCounter> counters = FinishCounter.getCounters(show(), null);
		assertEquals(2, counters.size());
		assertEquals(FinishCounter.UTE, counters.get(0).getType());
		assertEquals(2, counters.get(0).getAntall());
		assertEquals(FinishCounter.INNE, counters.get(1).getType());
		assertEquals(1, counters.get(1).getAntall());
	}

	@Test
	public void ikkeMaalListsThoseStillOut() throws Exception {
		finish(persons[0], brutt);
		List<DefaultDataObject> out = IkkeMaalReport.load(show());
		// Person 0 is back (broke off), person 2 never started
		assertEquals(1, out.size());
		assertEquals("Deltaker1", out.get(0).getValue("fornavn"));
		IkkeMaalReport report = new IkkeMaalReport();
		assertTrue(report.init(show()));
		assertTrue(report.generateHtml().contains("Deltaker1"));
	}

	@Test
	public void pointsCountToursOfRegistrationShows() throws Exception {
		finish(persons[1], tour3);
		ContestantResult result = TopTourUtil.getPoints(persons[1]);
		assertEquals(1, result.getYears());
		assertEquals(0.5f, result.getPoints(), 0f);
		// A 3 topper tour gives half a point for adults
		assertEquals(0.5f, TopTourUtil.getPoints("3 topper", new java.util.GregorianCalendar(2012, 5, 1).getTime(), new java.util.GregorianCalendar(1980, 0, 1).getTime()), 0f);
	}

	/** The desk's "Velg skole" with a name typed that is not in the list: the alias of that name goes on the tickets. */
	@Test
	public void aTypedSchoolIsAttachedByItsOwnAlias() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Database.execute("insert into leverandor_alias (alias, partner_id) values ('Annen skole', ?)", LocalDatabase.PARTNER_ID);
		long alias = Database.execute("insert into leverandor_alias (alias, partner_id) values ('Testskolen', ?)", LocalDatabase.PARTNER_ID);
		try {
			TopTourShowManager.initialize();
			TopTourShowManager.getInstance().setShow(show());
			final AddSchoolAction action = new AddSchoolAction();
			PersonSaleTable table = new PersonSaleTable(null);
			action.setTable(table);
			JFrame frame = GuiUtil.createFrame(table, 600, 400);
			GuiUtil.setMainFrame(frame);
			table.add(DataObject.load(Person.class, "select * from person where id = ?", persons[0]).get(0));
			SwingUtilities.invokeLater(() -> action.actionPerformed(null));
			JDialog dialog = null;
			for (int i = 0; i < 100 && dialog == null; i++) {
				Thread.sleep(100);
				for (Window window : Window.getWindows())
					if (window.isShowing() && window instanceof JDialog && "Velg skole".equals(((JDialog) window).getTitle()))
						dialog = (JDialog) window;
			}
			final JDialog velgSkole = dialog;
			SwingUtilities.invokeAndWait(() -> {
				find(velgSkole, SearchableCombo.class).setText("Testskolen");
				find(velgSkole, JOptionPane.class).setValue("OK");
			});
			for (int i = 0; i < 100 && Database.count("select count(*) from ixshow_tickets where show_id = ? and person_id = ? and alias_id is not null", showID, persons[0]) == 0; i++)
				Thread.sleep(100);
			assertEquals(alias, Database.count("select alias_id from ixshow_tickets where show_id = ? and person_id = ?", showID, persons[0]));
			frame.dispose();
		} finally {
			Database.execute("delete from leverandor_alias where partner_id = ? and alias in ('Annen skole', 'Testskolen')", LocalDatabase.PARTNER_ID);
		}
	}

	/** The tour import with a row whose tour is not a number: the row is reported and the import goes on. */
	@Test
	public void theTourImportReportsARowWithAnUnreadableTourAndGoesOn() throws Exception {
		// the import's tour (TourImportHandler's frs_id) with its two activities
		Database.execute("insert into ixshow (frs_id, p_id, tittel, ordre_id) values (3333571, ?, 'Topptur import', 1)", LocalDatabase.PARTNER_ID);
		Database.execute("insert into aktivitet (frs_id, navn) values (3333571, '3 topper'), (3333571, '7 topper')");
		final List<Throwable> shown = new ArrayList<Throwable>();
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialogInterface() {
			public void showError(Throwable t, String title, String message) { shown.add(t); }
			public void showError(JDialog parent, Throwable t, String title, String message) { shown.add(t); }
		});
		try {
			String line = "Deltaker0;Testesen;1990;tre;8000";
			assertTrue(new TourImportHandler().lineParsed(line, new ImportTemplate(TourImportHandler.class).parse(line, ";")));
			assertEquals(1, shown.size());
		} finally {
			ReportErrorDialogManager.setReportErrorDialogInterface(null);
			Database.execute("delete from aktivitet where frs_id = 3333571");
			Database.execute("delete from ixshow where frs_id = 3333571");
		}
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			T found = type.isInstance(component) ? type.cast(component) : component instanceof Container ? find((Container) component, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void theTourIsOpenForSignupAsTheCreateDialogStoresIt() throws Exception {
		Database.execute("insert ignore into ixshow_konfigurasjon (id, type, default_value) values ('paamelding', 'bool', '0')");
		// Show.create numbers the show's arr_nr as its id, which the configuration is stored under
		Database.execute("update ixshow set arr_nr = frs_id where frs_id = ?", showID);
		assertEquals(false, new ShowConfiguration(show()).getValueAsBoolean("paamelding"));
		ShowConfiguration configuration = new ShowConfiguration(show());
		configuration.setValue("paamelding", true);
		configuration.save();
		assertTrue(new ShowConfiguration(show()).getValueAsBoolean("paamelding"));
	}
}
