package com.dx.efestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.User;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.ebillett.sms.SMSHandlerImpl;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.AccreditationPersonTable;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.artist.ArtistActivityDetailPage;
import com.dx.efestival.artist.ArtistAddActivityDialog;
import com.dx.efestival.artist.ArtistAddFoodDialog;
import com.dx.efestival.artist.ArtistDetailPage;
import com.dx.efestival.artist.ArtistManager;
import com.dx.efestival.artist.ArtistModel;
import com.dx.efestival.artist.NewAnonymousMembersDialog;
import com.dx.efestival.artist.TravelRoute;
import com.dx.efestival.artist.TravelRouteDetail;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardBoxElement;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.booking.RoomAlotment;
import com.dx.efestival.booking.RoomBooking;
import com.dx.efestival.booking.TestDropDialog;
import com.dx.efestival.gui.EfestivalTools;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.gui.FullfillDialog;
import com.dx.efestival.gui.UserActivities;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonBusy;
import com.dx.gui.WeekCalendarModel;
import com.dx.gui.SearchAndSortTable;
import com.dx.tools.LocalDatabase;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The eFestival jobs through their models against the local database: a person in the person
 * manager, a person on an activity, a room booking, an accreditation and a card design.
 */
public class EfestivalJobsTest {
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Ordre project;
	private Person person;
	private Function function;
	private Activity activity;

	@BeforeClass
	public static void login() throws Exception {
		LocalDatabase.loginPartner();
	}

	@Before
	public void createProject() throws Exception {
		long ordreID = Database.execute("insert into ordre (p_id, navn, fra, til, status) values (?, 'Jobbtest', '2030-06-01', '2030-06-03', 'ubekreftet')", LocalDatabase.PARTNER_ID);
		project = DataObject.load(Ordre.class, "select * from ordre where id = ?", ordreID).get(0);
		person = DataObject.create(Person.class);
		person.setFirstName("Per");
		person.setLastName("Festival");
		person.setMobilePhone("40000000");
		person.save();
		function = DataObject.create(Function.class);
		activity = new Activity();
		activity.setOrdreId(project.getOrdreID());
		activity.setNavn("Rigging");
		activity.setTidFra(TIME.parse("2030-06-01 10:00"));
		activity.setTidTil(TIME.parse("2030-06-01 14:00"));
		activity.save();
	}

	@After
	public void deleteProject() throws Exception {
		Database.execute("delete from aktivitet_person where aktivitet_id = ?", activity.getId());
		Database.execute("delete from akkreditering where ordre_id = ?", project.getOrdreID());
		Database.execute("delete from rombooking_person where person_id = ?", person.getId());
		Database.execute("delete from rombooking where ordre_id = ?", project.getOrdreID());
		activity.delete();
		function.delete();
		person.delete();
		Database.execute("delete from ordre where id = ?", project.getOrdreID());
	}

	private Person reload(Person p) throws Exception {
		return DataObject.load(Person.class, "select * from person where id = ?", p.getId()).get(0);
	}

	@Test
	public void aNewHallIsAShowsPlaceInTheSameSession() throws Exception {
		// Grunndata > Saler/lokasjoner: Ny, then Opprett in the editor's dialog
		SalBrowserEditor editor = new SalBrowserEditor();
		editor.setClazz(Sal.class);
		editor.select(null);
		editor.save();
		long salID = Database.count("select max(id) from Sal where p_id = ?", LocalDatabase.PARTNER_ID);
		// the show editor's Sted takes the hall's default version
		Sal sal = SectionInternalModel.getInstance().getSal(salID);
		assertEquals(salID, SectionInternalModel.getInstance().getSalVersjon(sal).getSalId());
		// a second show at the same time in the hall, on a version whose id is not the hall's, is
		// named when the hall is checked
		long versjonID;
		do {
			versjonID = Database.execute("insert into salversjon (description, sal_id) values ('Alle', ?)", salID);
		} while (versjonID == salID);
		long show = Database.execute("insert into ixshow (p_id, tittel, dato, kl, salversjon_id) values (?, 'Kollisjon', '2030-06-01', '19:00:00', ?)", LocalDatabase.PARTNER_ID, versjonID);
		assertEquals("Kollisjon", EfestivalTools.isSalAvailable(TIME.parse("2030-06-01 00:00"), TIME.parse("2030-06-01 19:00"), salID, 0, 0));
		Database.execute("delete from ixshow where frs_id = ?", show);
		Database.execute("delete from salversjon where sal_id = ?", salID);
		Database.execute("delete from Sal where id = ?", salID);
	}

	@Test
	public void aFunctionOnAnActivityIsSavedWithWhatWasStored() throws Exception {
		Database.execute("insert into aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra, pristype, priselement_id) values (?, ?, '2030-06-01 10:00', 'fast', 5)", activity.getId(), function.getId());
		try {
			DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?", LocalDatabase.PARTNER_ID, activity.getId()).get(0).save();
			assertEquals(5, Database.count("select priselement_id from aktivitet_funksjon where aktivitet_id = ?", activity.getId()));
			// the function has no accreditation group, and keeps none
			DataObject.load(Function.class, "select * from funksjon where id = ?", function.getId()).get(0).save();
			assertEquals(0, Database.count("select count(*) from funksjon where id = ? and akkrediterings_gruppe_id is not null", function.getId()));
		} finally {
			Database.execute("delete from aktivitet_funksjon where aktivitet_id = ?", activity.getId());
		}
	}

	@Test
	public void aPersonIsSavedLoadedAndArchived() throws Exception {
		Person loaded = reload(person);
		assertEquals("Per Festival", loaded.getName());
		assertEquals("40000000", loaded.getMobilePhone());
		assertEquals(Person.Status.aktiv, loaded.getStatus());

		loaded.archive();
		assertEquals(Person.Status.arkiv, reload(person).getStatus());
	}

	@Test
	public void aLoggedSmsKeepsItsReference() throws Exception {
		// the app server's SMS sender (components.xml), sending one logged message with a reference
		new SMSHandlerImpl().sendSMS(LocalDatabase.PARTNER_ID, "40000000", "Velkommen", "Velkomsthilsen", true, person.getId(), 77L,
				SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
		try {
			assertEquals(77, Database.count("select ref_id from melding where person_id = ?", person.getId()));
		} finally {
			Database.execute("delete from melding_beskrivelse where id in (select melding_beskrivelse_id from melding where person_id = ?)", person.getId());
			Database.execute("delete from melding where person_id = ?", person.getId());
		}
	}

	@Test
	public void aPersonOnAnActivityCannotBeDoubleBooked() throws Exception {
		DataObject.create(ActivityPerson.class, person, activity, function, activity.getTidFra());
		List<ActivityPerson> assigned = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.id = ?", LocalDatabase.PARTNER_ID, activity.getId());
		assertEquals(1, assigned.size());
		assertEquals(person.getId(), assigned.get(0).getPerson().getId());

		// The same person in a second function during the same hours clashes with the first.
		Function other = DataObject.create(Function.class);
		try {
			ActivityPerson clash = new ActivityPerson(activity);
			clash.setPerson(person);
			clash.setAktivitet(activity);
			clash.setFunksjon(other);
			clash.setFraTid(TIME.parse("2030-06-01 11:00"));
			clash.setTilTid(TIME.parse("2030-06-01 12:00"));
			clash.validate();
			fail("a double booking must be refused");
		} catch (DatabaseValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("opptatt"));
		} finally {
			other.delete();
		}
	}

	@Test
	public void anotherPersonsBusyTimeStaysOutOfTheShownCalendar() throws Exception {
		// Personell, Aktiviteter: the cache reports new busy times of the shown person and of another
		Person other = DataObject.create(Person.class);
		try {
			UserActivities page = new UserActivities();
			new EfestivalWindow("Personell") {
				public String getSaveDescription() {
					return "";
				}
			}.addDetailPage(Person.class, page);
			page.select(person);
			for (Person p : new Person[] { person, other }) {
				long id = Database.execute("insert into person_tilgjengelig (person_id, fra, til, status) values (?, '2030-06-01 08:00', '2030-06-01 09:00', 'opptatt')", p.getId());
				page.added(null, DataObject.load(PersonBusy.class, "select * from person_tilgjengelig where id = ?", id).get(0));
			}
			Field model = UserActivities.class.getDeclaredField("model");
			model.setAccessible(true);
			Field shown = WeekCalendarModel.class.getDeclaredField("activities");
			shown.setAccessible(true);
			List<?> busy = (List<?>) shown.get(model.get(page));
			assertEquals(1, busy.size());
			assertEquals(person.getId(), ((PersonBusy) busy.get(0)).getPersonID());
		} finally {
			Database.execute("delete from person_tilgjengelig where person_id in (?, ?)", person.getId(), other.getId());
			other.delete();
		}
	}

	@Test
	public void aRoomBookingCountsItsGuests() throws Exception {
		RoomBooking booking = new RoomBooking(TIME.parse("2030-06-01 15:00"), TIME.parse("2030-06-03 12:00"), 950f, true, false, "Sjåfør", project);
		booking.create();
		booking.add(person);
		RoomBooking loaded = DataObject.load(RoomBooking.class, "select * from rombooking where id = ?", booking.getId()).get(0);
		assertEquals(1, loaded.getAntall());
		assertEquals(950f, loaded.getPrice(), 0.001);

		booking.remove(person);
		loaded = DataObject.load(RoomBooking.class, "select * from rombooking where id = ?", booking.getId()).get(0);
		assertEquals(0, loaded.getAntall());
	}

	@Test
	public void anArtistsArrivalIsCopiedToAMembersTravelRoute() throws Exception {
		Artist artist = DataObject.create(Artist.class);
		TravelRoute route = DataObject.create(TravelRoute.class, project.getOrdreID());
		TravelRoute memberRoute = DataObject.create(TravelRoute.class, project.getOrdreID());
		try {
			Database.execute("insert into reiserute_artist (reiserute_id, artist_id) values (?, ?)", route.getId(), artist.getId());
			TravelRouteDetail leg = new TravelRouteDetail();
			leg.setFrom("Oslo");
			leg.setTo("Bodø");
			leg.setRouteNumber("DY340");
			leg.setDeparture(TIME.parse("2030-06-01 08:00"));
			leg.setArrival(TIME.parse("2030-06-01 09:30"));
			leg.create(route, TravelRouteDetail.Type.ankomst);

			// As the member page does: the artist's route in the project, its legs copied to the member
			List<TravelRoute> routes = DataObject.load(TravelRoute.class, "select reiserute.* from reiserute, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute.id and reiserute.prosjekt_id = ?", artist.getId(), project.getOrdreID());
			assertEquals(1, routes.size());
			for (TravelRouteDetail detail : DataObject.load(TravelRouteDetail.class, "select * from reiserute_detalj where reiserute_id = ?", routes.get(0).getId())) {
				detail.copy(memberRoute);
			}
			List<TravelRouteDetail> copied = DataObject.load(TravelRouteDetail.class, "select * from reiserute_detalj where reiserute_id = ?", memberRoute.getId());
			assertEquals(1, copied.size());
			assertEquals(TravelRouteDetail.Type.ankomst, copied.get(0).getType());
			assertEquals("DY340", copied.get(0).getRouteNumber());
			assertEquals("2030-06-01 09:30", TIME.format(copied.get(0).getArrival()));
		} finally {
			memberRoute.delete();
			route.delete();
			artist.delete();
		}
	}

	@Test
	public void anArtistsActivitiesAreListedWithTheirShow() throws Exception {
		// the artist manager's Aktiviteter tab, with the project open
		openProject(project);
		Artist artist = DataObject.create(Artist.class);
		long show = Database.execute("insert into ixshow (p_id, ordre_id, tittel) values (?, ?, 'Hovedscene')", LocalDatabase.PARTNER_ID, project.getOrdreID());
		try {
			Database.execute("update aktivitet set artist_id = ?, frs_id = ? where id = ?", artist.getId(), show, activity.getId());
			ArtistActivityDetailPage page = new ArtistActivityDetailPage();
			new EfestivalWindow("Artistmanager") {
				public String getSaveDescription() {
					return "";
				}
			}.addDetailPage(Artist.class, page);
			page.select(artist);
			for (int i = 0; i < 100 && !page.getAdditionalInformation().equals("(1)"); i++) {
				Thread.sleep(50);
			}
			JTable table = (JTable) ((JScrollPane) ((Container) page.getComponent(0)).getComponent(0)).getViewport().getView();
			assertEquals("Rigging", table.getValueAt(0, 3));
			assertEquals("Hovedscene", table.getValueAt(0, 4));
		} finally {
			openProject(null);
			Database.execute("delete from ixshow where frs_id = ?", show);
			artist.delete();
		}
	}

	@Test
	public void anAccreditationIsValidForTheWholeProject() throws Exception {
		AcreditationGroup group = DataObject.create(AcreditationGroup.class);
		try {
			Accreditation accreditation = new Accreditation(person, project, group, "admin");
			accreditation.create();
			Accreditation loaded = DataObject.load(Accreditation.class, "select * from akkreditering where id = ?", accreditation.getId()).get(0);
			assertEquals("2030-06-01 00:00", TIME.format(loaded.getValidFrom()));
			assertEquals("2030-06-03 23:59", TIME.format(loaded.getValidTo()));
			assertEquals(0, loaded.getNumberPrints());
		} finally {
			group.delete();
		}
	}

	@Test
	public void aCardDesignIsStoredWithItsElements() throws Exception {
		Card card = new Card();
		card.setName("Crew");
		CardBoxElement box = new CardBoxElement();
		box.setFillColor(Color.RED);
		card.add(box);
		card.create();
		try {
			Card loaded = DataObject.load(Card.class, "select * from akkrediterings_kort where id = ?", card.getId()).get(0);
			assertEquals("Crew", loaded.getName());
			assertEquals(Card.Type.ACCREDITATION, loaded.getType());
			assertEquals(1, loaded.size());
			assertEquals(Color.RED, ((CardBoxElement) loaded.get(0)).getFillColor());
		} finally {
			card.delete();
		}
	}

	@Test
	public void aCardThatCannotBeStoredReportsTheFailure() throws Exception {
		// Kortdesigner: a large photo as the card's background, then Lagre (Ctrl+S) in the card editor
		Card card = new Card();
		card.create();
		try {
			BufferedImage photo = new BufferedImage(2600, 2400, BufferedImage.TYPE_INT_RGB);
			Random random = new Random(1);
			for (int y = 0; y < photo.getHeight(); y++)
				for (int x = 0; x < photo.getWidth(); x++)
					photo.setRGB(x, y, random.nextInt());
			card.setBackground(photo);
			new CardEditorComponent(card, null).save();
			fail("a design the database does not take must not be reported as saved");
		} catch (DatabaseException e) {
			// shown by the save action
		} finally {
			card.delete();
		}
	}

	@Test
	public void theAccreditationTableHoldsOnlyTheLastSelectedOrder() throws Exception {
		// Akkreditering: the order changes again while the first order's persons still load
		AcreditationGroup group = DataObject.create(AcreditationGroup.class);
		long other = Database.execute("insert into ordre (p_id, navn, fra, til, status) values (?, 'Tom', '2030-07-01', '2030-07-03', 'ubekreftet')", LocalDatabase.PARTNER_ID);
		JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
		GuiUtil.setMainFrame(frame);
		try {
			Database.execute("update funksjon set akkrediterings_gruppe_id = ? where id = ?", group.getId(), function.getId());
			DataObject.create(ActivityPerson.class, person, activity, function, activity.getTidFra());
			Ordre empty = DataObject.load(Ordre.class, "select * from ordre where id = ?", other).get(0);
			AccreditationPersonTable table = new AccreditationPersonTable();
			table.filter(AccreditationPersonTable.SHOW_ALL);
			assertEquals(0, rowsAfter(table, project, empty));
			// the other way round its person is listed once
			assertEquals(1, rowsAfter(table, empty, project));
		} finally {
			Database.execute("update funksjon set akkrediterings_gruppe_id = null where id = ?", function.getId());
			group.delete();
			Database.execute("delete from ordre where id = ?", other);
			frame.dispose();
		}
	}

	private static int rowsAfter(final AccreditationPersonTable table, final Ordre first, final Ordre second) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.load(first);
				table.load(second);
			}
		});
		Thread.sleep(1500);
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		return table.getRowCount();
	}

	@Test
	public void anArtistsMealAndActivityDialogsOpenWithNoProject() throws Exception {
		// Artistmanager with no project open: Måltid and Aktivitet on an artist's tabs
		openProject(null);
		new ArtistAddFoodDialog().dispose();
		new ArtistAddActivityDialog().dispose();
	}

	@Test
	public void declinedNewMembersLeaveTheArtistsCount() throws Exception {
		// Artistmanager, Detaljer: Medlemmer raised from 1 to 3, saved, and Nye medlemmer cancelled
		Artist artist = DataObject.create(Artist.class);
		JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
		GuiUtil.setMainFrame(frame);
		try {
			artist.setMembers(1);
			artist.save();
			ArtistDetailPage page = new ArtistDetailPage();
			page.select(artist);
			Field members = ArtistDetailPage.class.getDeclaredField("nfMembers");
			members.setAccessible(true);
			((JTextField) members.get(page)).setText("3");
			new WhenShown() {
				boolean is(Window window) { return window instanceof NewAnonymousMembersDialog; }
				void then(Window window) { window.dispose(); }
			}.start();
			page.saveValues();
			artist.save();
			assertEquals(1, Database.count("select medlemmer from artist where id = ?", artist.getId()));
			page.cleanup();
		} finally {
			artist.delete();
			frame.dispose();
		}
	}

	@Test
	public void aCancelledStatusLeavesTheArtistOutOfTheProject() throws Exception {
		// Artistmanager: Legg til i prosjekt on an artist, then Avbryt in Velg status
		openProject(null);
		Artist artist = DataObject.create(Artist.class);
		// admin logged in, who sees every artist
		Field token = Connection.class.getDeclaredField("accessToken");
		token.setAccessible(true);
		AccessToken admin = new AccessToken();
		admin.load(DataObject.load(User.class, "select * from ixusers where username = 'admin'").get(0));
		token.set(Connection.getInstance(), admin);
		JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
		GuiUtil.setMainFrame(frame);
		try {
			// opened with no project, so artists out of the project are listed as well
			ArtistManager manager = new ArtistManager();
			openProject(project);
			final ArtistModel model = (ArtistModel) fieldOf(manager, "model");
			final SearchAndSortTable table = (SearchAndSortTable) fieldOf(manager, "table");
			for (int i = 0; i < 100 && model.indexOf(artist) < 0; i++)
				Thread.sleep(50);
			final int row = table.getMappedRow(model.indexOf(artist));
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					table.getSelectionModel().setSelectionInterval(row, row);
				}
			});
			new WhenShown() {
				boolean is(Window window) { return window instanceof JDialog && "Velg status".equals(((JDialog) window).getTitle()); }
				void then(Window window) { ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).setValue("Avbryt"); }
			}.start();
			((Action) fieldOf(manager, "addArtistToProjectAction")).actionPerformed(null);
			assertEquals(0, Database.count("select count(*) from artist_prosjekt where artist_id = ?", artist.getId()));
		} finally {
			token.set(Connection.getInstance(), null);
			openProject(null);
			Database.execute("delete from artist_prosjekt where artist_id = ?", artist.getId());
			artist.delete();
			frame.dispose();
		}
	}

	private static Object fieldOf(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void aDialogClosedWithItsWindowButtonCountsAsCancelled() throws Exception {
		// Legg til bil/sjåfør and the room booking's Velg dato/period, closed with the window's close button instead of Avbryt
		openProject(project);
		JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
		GuiUtil.setMainFrame(frame);
		try {
			final FullfillDialog dialog = new FullfillDialog(null, null);
			closeWhenShown(dialog);
			assertFalse(dialog.display());
			// disposed, so its models' watcher registrations are released
			assertFalse(dialog.isDisplayable());
			TestDropDialog drop = new TestDropDialog(new RoomAlotment(), new Date(), null);
			closeWhenShown(drop);
			assertFalse(drop.display());
		} finally {
			openProject(null);
			frame.dispose();
		}
	}

	private static void closeWhenShown(final JDialog dialog) {
		new WhenShown() {
			boolean is(Window window) { return window == dialog; }
			void then(Window window) { window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)); }
		}.start();
	}

	/** Waits up to 5 s, on its own thread, for a shown window that is(), and hands it to then(). */
	private static abstract class WhenShown extends Thread {
		abstract boolean is(Window window);

		abstract void then(Window window);

		public void run() {
			for (int i = 0; i < 100; i++) {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && is(window)) {
						then(window);
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Sets the open project as Fil > Åpne prosjekt does, or none. */
	private static void openProject(Ordre ordre) throws Exception {
		Field open = ProjectSelectionManager.class.getDeclaredField("ordre");
		open.setAccessible(true);
		open.set(ProjectSelectionManager.getInstance(), ordre);
	}
}
