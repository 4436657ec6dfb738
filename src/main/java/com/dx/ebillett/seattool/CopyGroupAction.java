/*
 * Copies the selected seat group into a new group that the user names, placing the copy at the
 * model's create point. The last seat selection arrives through valueChanged, which also enables
 * the action only when that selection forms a group. setModel, setSection and setSelectionModel
 * must be called before the action runs, because the worker thread reads all three fields. After
 * the copy, seats are reloaded and the selection is cleared.
 */
package com.dx.ebillett.seattool;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Handles the copy group action
 */
public class CopyGroupAction extends GenericAction implements SeatSelectionListener, SectionHolder {

	/**
	 * Holds the latest selection; the worker thread reads it when it runs, not when the button was
	 * pressed.
	 */
	private List<Seat> seats;
	private SectionModel model;
	private Section section;
	private SeatSelectionModel selectionModel;
	
	public CopyGroupAction() {
		super("Kopier","Kopier gruppe", ImageLoader.loadImageIcon("dx", "copy.png"));
	}

	public void setSelectionModel(SeatSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}
	
	/**
	 * Must run the copying in a separate thread
	 */
	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Kopier gruppe", "Skriv inn navn på gruppe");
		final String input = inputDialog.getInput();
		if (input != null) {
			// The database work runs off the event thread, and the finally block closes the
			// loading page even when creation fails.
			new Thread( new Runnable() {
				public void run() {
					LoadingPage.getInstance().showLoading("Kopierer gruppe");
					try {
						// Set prioritet to one above old group
						SeatGroup oldGroup = SectionInternalModel.getInstance().getGroup(seats.get(0));
						// The new group takes the typed name and a priority one above the group of
						// the first selected seat, so a group at priority 3 is copied to priority
						// 4.
						SeatGroup group = DataObject.create(SeatGroup.class, new Object[] { input, oldGroup.getPriority() + 1 });
						Point point = model.getCreatePoint(seats);
						// Find offset
						Point offset = new Point(-1,-1);
						for (int i = 0; i < seats.size(); i++) {
							Seat seat = seats.get(i);
							if (offset.x < 0 || seat.getX() < offset.x) {
								offset.x = seat.getX();
							}
							if (offset.y < 0 || seat.getY() < offset.y) {
								offset.y = seat.getY();
							}
						}
						// Copy seats
						ArrayList<Seat> newGroup = new ArrayList<Seat>();
						for (int i = 0; i < seats.size(); i++) {
							Seat seat = seats.get(i);
							// Each seat keeps its position relative to the top-left of the group:
							// with point (100,50), a seat at (5,8) moves to (102,50).
							int x = seat.getX() - offset.x + point.x;
							int y = seat.getY() - offset.y + point.y;
							// Each copy keeps rotation, section and number but is assigned to the
							// new group.
							newGroup.add(DataObject.create(Seat.class, new Object[] { x, y, seat.getRotation(), seat.getSectionID(), group.getId(), seat.getNumber() }));
						}
						// Reload seats and clear the selection
						SectionInternalModel.getInstance().reloadSeats(section);
						// Changing the selection touches Swing state, so it is posted to the event
						// thread.
						SwingUtilities.invokeLater( new Runnable() {
							public void run() {
								selectionModel.setSeats(null);
							}
						});
					} catch (DatabaseException e1) {
						ExceptionHandler.handle(e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	public void valueChanged(List<Seat> newSelection) {
		this.seats = newSelection;
		updateEnabled();
	}
	
	private void updateEnabled() {
		setEnabled(seats != null && SectionInternalModel.getInstance().isGroup(seats));
	}

	public void setModel(SectionModel model) {
		this.model = model;
	}

	public void setSection(Section section) {
		this.section = section;
	}
}
