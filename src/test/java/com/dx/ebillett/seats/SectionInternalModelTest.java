package com.dx.ebillett.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seattool.ImageEntry;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.seattool.TextDrawHandler;
import com.dx.tools.LocalDatabase;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hall cache reads a hall version, its sections, seat groups and seats from the database and
 * describes seats by row and number.
 */
public class SectionInternalModelTest {
	private static long salID, versjonID, sectionID, groupID, otherGroupID;

	@BeforeClass
	public static void hall() throws Exception {
		LocalDatabase.initialize();
		// The hall name carries nanoTime, so every run reads a hall of its own.
		salID = Database.execute("insert into Sal (navn, p_id) values (?, ?)", "Testsal " + System.nanoTime(), LocalDatabase.PARTNER_ID);
		versjonID = Database.execute("insert into salversjon (description, sal_id) values ('Alle', ?)", salID);
		sectionID = Database.execute("insert into Seksjon (description, sal_versjon_id, x, y, selection_policy) values ('Parkett', ?, 0, 0, 'com.dx.ebillett.seats.CenterSelectionPolicy')", versjonID);
		// There are two groups in one section. 'Rad 1' has priority 1 and 'Rad 2' priority 2.
		groupID = Database.execute("insert into Seatgroup (name, priority, move_priority) values ('Rad 1', 1, 1)");
		otherGroupID = Database.execute("insert into Seatgroup (name, priority, move_priority) values ('Rad 2', 2, 2)");
		for (int i = 1; i <= 4; i++) {
			// Four seats of 'Rad 1' numbered 1-4 at y=10, plus one seat of 'Rad 2' at y=24, give
			// five seats in the section.
			Database.execute("insert into Sete (x, y, rotation, seksjon_id, group_id, number) values (?, 10, 0, ?, ?, ?)", i * 12, sectionID, groupID, i);
		}
		Database.execute("insert into Sete (x, y, rotation, seksjon_id, group_id, number) values (12, 24, 0, ?, ?, 1)", sectionID, otherGroupID);
	}

	@Test
	public void loadsVersionSectionsAndSeats() {
		SectionInternalModel model = SectionInternalModel.getInstance();
		SalVersjon versjon = model.getSalVersjon(versjonID);
		assertNotNull(versjon);
		assertEquals(salID, model.getSal(versjon).getId());
		List<Section> sections = model.getSections(versjon);
		assertEquals(1, sections.size());
		assertEquals("Parkett", sections.get(0).getDescription());
		// The section and its only version both hold all five seats.
		assertEquals(5, model.getSeats(sections.get(0)).size());
		assertEquals(5, model.getSeats(versjon).size());
		// The hall's only version is its default, and the cache hands out the same object both
		// ways.
		assertSame(versjon, model.getDefault(model.getSal(salID)));
	}

	@Test
	public void findsGroupsAndSeatsById() {
		SectionInternalModel model = SectionInternalModel.getInstance();
		Section section = model.getSection(sectionID);
		List<SeatGroup> groups = model.getGroups(section);
		assertEquals(2, groups.size());
		SeatGroup row1 = groups.get(0);
		assertEquals("Rad 1", row1.getName());
		List<Seat> row = model.getSeats(row1);
		assertEquals(4, row.size());
		assertTrue(model.isGroup(row));
		// isGroup holds only for a group's full set of seats. Half a row is not a group.
		assertFalse(model.isGroup(row.subList(0, 2)));
		Seat seat = model.getSeat(row.get(2).getId());
		// Looking a seat up by id gives the cached instance, not a new one.
		assertSame(row.get(2), seat);
		assertEquals(row1, model.getGroup(seat));
		assertEquals(section, model.getSection(Arrays.asList(row.get(0), row.get(1))));
	}

	@Test
	public void describesSeatsByRowAndNumbers() {
		SectionInternalModel model = SectionInternalModel.getInstance();
		Section section = model.getSection(sectionID);
		List<Seat> seats = model.getSeats(section);
		List<String> descriptions = model.buildDescriptions(seats);
		// Each group gives one description, and running numbers fold into a range.
		assertEquals(Arrays.asList("Rad 1: 1-4", "Rad 2: 1"), descriptions);
		// A gap in the numbers splits them ("1-2 og 4"). The true flag puts the section name
		// first.
		assertEquals(Arrays.asList("Parkett, Rad 1: 1-2 og 4"),
				model.buildDescriptions(Arrays.asList(seats.get(0), seats.get(1), seats.get(3)), true));
	}

	@Test
	public void keepsHallGraphicsOfASection() throws Exception {
		SectionInternalModel model = SectionInternalModel.getInstance();
		Section section = model.getSection(sectionID);
		Properties props = new Properties();
		props.setProperty("font-name", "Dialog");
		props.setProperty("font-size", "12");
		props.setProperty("font-style", "0");
		props.setProperty("text", "SCENE");
		TextDrawHandler handler = new TextDrawHandler();
		// A text element at (30, 40), 60 px wide and 14 high, drawn from the font and text
		// properties.
		handler.initialize(30, 40, 60, 14, Color.black, Color.white, props);
		ImageEntry entry = new ImageEntry(handler);
		// Stored under the section id. getImages sees it only after reloadImages.
		entry.create(section.getId());
		model.reloadImages(section);

		List<ImageEntry> images = model.getImages(section);
		assertEquals(1, images.size());
		ImageEntry loaded = images.get(0);
		assertEquals(30, loaded.getX());
		assertEquals(40, loaded.getY());
		assertEquals(60, loaded.getWidth());
		// The image is drawn again from the stored properties when loaded.
		assertNotNull(loaded.getImage());
	}
}
