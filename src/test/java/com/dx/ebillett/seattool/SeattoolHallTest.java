package com.dx.ebillett.seattool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.tools.LocalDatabase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seat tool: a new hall (with its first version) and a section made as its actions make them,
 * rows of seats drawn in the section editor with auto numbering and grouping, and moved seats saved;
 * the version of a new hall copied into that hall; every tool reachable at 1280 px.
 */
public class SeattoolHallTest {
	private static SectionEditor editor;
	private static Section section;

	@BeforeClass
	public static void hall() throws Exception {
		LocalDatabase.startProgram("Seattool", "seattool.exe");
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

	/** A line dragged from bottom left to top right is drawn along that diagonal. */
	@Test
	public void lineIsDrawnAlongTheDraggedDiagonal() {
		DrawLineHandler line = new DrawLineHandler();
		line.initialize(Color.BLACK, Color.WHITE);
		line.start(10, 50);
		line.mouseMoved(50, 10);
		BufferedImage image = (BufferedImage) line.getImage();
		assertTrue(image.getRGB(2, 38) >>> 24 > 0);
		assertEquals(0, image.getRGB(2, 2) >>> 24);
	}

	/** Answers the next input dialog with the text and its OK button. */
	private static void answer(final String text) {
		new Thread(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < 100; i++) {
						Thread.sleep(100);
						for (final Window window : Window.getWindows()) {
							if (window instanceof JDialog && window.isShowing()) {
								// after the option pane has reset its value on being shown
								Thread.sleep(500);
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										press((Container) window, text);
									}
								});
								return;
							}
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
	}

	private static void press(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField) {
				((JTextField) c).setText(text);
			} else if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
			} else if (c instanceof Container) {
				press((Container) c, text);
			}
		}
	}

	/** "Ny sal" puts the hall's version in the tree; "Koper versjon" of it (copySal on the app server) copies into that hall. */
	@Test
	public void theVersionOfANewHallIsCopiedIntoThatHall() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SectionTree tree = new SectionTree();
		NewSalAction action = new NewSalAction();
		action.setTree(tree);
		String name = "Kopisal " + System.nanoTime();
		answer(name);
		action.actionPerformed(null);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (int i = 0; i < 100 && (root.getChildCount() == 0 || root.getLastChild().getChildCount() == 0); i++) {
			Thread.sleep(100);
		}
		assertEquals(name, root.getLastChild().toString());
		SalVersjon versjon = (SalVersjon) ((DefaultMutableTreeNode) root.getLastChild().getChildAt(0)).getUserObject();
		long copy = new RemoteSeattoolImpl().copySal(versjon, "Kopi").getId();
		assertEquals(1, Database.count("select count(*) from salversjon join Sal on Sal.id = salversjon.sal_id where salversjon.id = ? and Sal.navn = ?", copy, name));
	}

	/** At 1280 px every tool of the toolbar rows lies inside its row. */
	@Test
	public void everyToolIsInsideItsRowAt1280Pixels() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Seattool tool = new Seattool();
		JFrame frame = new JFrame();
		frame.add(tool);
		frame.pack();
		frame.setSize(1280, 1024);
		frame.validate();
		for (Component row : ((Container) tool.getComponent(0)).getComponents()) {
			for (Component c : ((Container) row).getComponents()) {
				assertTrue(c + " outside its row", c.getX() + c.getWidth() <= row.getWidth() && c.getY() + c.getHeight() <= row.getHeight());
			}
		}
		frame.dispose();
	}
}
