package com.dx.ebillett.seattool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.tools.LocalDatabase;

import gateway.LoginGateway;

import java.awt.Point;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seat tool: a new hall (with its first version) and a section made as its actions make them,
 * rows of seats drawn in the section editor with auto numbering and grouping, and moved seats saved.
 */
public class SeattoolHallTest {
	private static SectionEditor editor;
	private static Section section;

	@BeforeClass
	public static void hall() throws Exception {
		try {
			LoginGateway.main(new String[0]);
		} catch (BindException e) {
			// the gateway stand-in is already running
		}
		LoadingPage.setSilent(true);
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Seattool", "seattool.exe"));
		SectionInternalModel.initialize();
		Connection.getInstance().login("admin", "admin");

		// NewSalAction, then NewSectionAction on its version
		Sal sal = DataObject.create(Sal.class, "Verktøysal " + System.nanoTime());
		SalVersjon versjon = DataObject.create(SalVersjon.class, new Object[] { Long.valueOf(sal.getId()) });
		long sectionID = DataObject.create(Section.class, "Parkett", Long.valueOf(versjon.getId())).getId();
		SectionInternalModel.getInstance().reloadSaler();
		section = SectionInternalModel.getInstance().getSection(sectionID);
		assertNotNull(section);
		assertEquals(versjon.getId(), section.getSalVersionID());
		assertEquals(1, Database.count("select count(*) from salversjon where sal_id = ? and description = 'Alle'", sal.getId()));

		editor = new SectionEditor();
		editor.select(section);
		SeatCreationValues.getInstance().setAutoNumber(true);
		SeatCreationValues.getInstance().setAutoNumberStart(1);
		SeatCreationValues.getInstance().setAutoNumbering(SelectNumberingDialog.Numbering.LEFT_RIGHT);
		SeatCreationValues.getInstance().setAutoCreateGroup(true);
	}

	/** DrawSeatHandeler's mouse release: one row of seats along the dragged line. */
	private static void drawRow(int y, int toX) throws Exception {
		List<Seat> row = new ArrayList<Seat>();
		DrawSeatHandeler handeler = new DrawSeatHandeler();
		for (Point p : handeler.getRow(new Point(20, y), new Point(toX, y))) {
			row.add(new Seat(p.x, p.y, DrawSeatHandeler.getRotation(new Point(20, y), new Point(toX, y)), section));
		}
		int before = seats();
		editor.getModel().addNewSeats(row);
		waitFor("select count(*) from Sete where seksjon_id = ?", before + row.size(), section.getId());
	}

	private static int seats() throws Exception {
		return Database.count("select count(*) from Sete where seksjon_id = ?", section.getId());
	}

	private static void waitFor(String sql, int expected, Object... args) throws Exception {
		for (int i = 0; i < 100 && Database.count(sql, args) != expected; i++) {
			Thread.sleep(100);
		}
		// the section cache is reloaded right after the last seat is written
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void drawnRowsAreNumberedAndGroupedInTheirOwnRows() throws Exception {
		drawRow(40, 80);
		drawRow(60, 44);
		assertEquals(9, seats());
		assertEquals("Rad 1: 1-6", SectionInternalModel.getInstance().buildDescriptions(
				SectionInternalModel.getInstance().getSeats(SectionInternalModel.getInstance().getGroups(section).get(0))).get(0));
		assertEquals(1, Database.count("select count(distinct Seatgroup.name) from Sete join Seatgroup on Sete.group_id = Seatgroup.id where Sete.seksjon_id = ? and Sete.y = 60 and Seatgroup.name = 'Rad 2'", section.getId()));
		assertEquals(3, Database.count("select max(number) from Sete where seksjon_id = ? and y = 60", section.getId()));

		List<Seat> moved = new ArrayList<Seat>();
		for (Seat seat : editor.getModel().getSeats()) {
			if (seat.getY() == 60) {
				moved.add(seat);
			}
		}
		editor.getModel().adjust(moved, 0, 30);
		editor.getModel().save();
		waitFor("select count(*) from Sete where seksjon_id = ? and y = 90", 3, section.getId());
		assertEquals(3, Database.count("select count(*) from Sete where seksjon_id = ? and y = 90", section.getId()));
	}
}
