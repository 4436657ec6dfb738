/*
 * Holds the seats of one section for the seat editor and tells SectionModelListener objects when
 * seats are added, removed or changed. Seats arrive through select, add and the SeatListener
 * callbacks. Moves made through adjust are kept as pending changes until save writes them.
 * addNewSeats, save and delete do their database work on background threads and then reload the
 * section from SectionInternalModel. Changes to the seat list that come from outside are posted to
 * the Swing event thread.
 */
package com.dx.ebillett.seattool;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

public class SectionModel implements SeatListener{
	/**
	 * Seats of the current section, in load order; getSeats hands out this same list, and
	 * getSeatAt returns the first hit in this order.
	 */
	private ArrayList<Seat> seats;
	private ArrayList<SectionModelListener> sectionListeners;
	private SectionEditor editor;
	/**
	 * Seats moved through adjust and not yet written by save, kept free of duplicates; seatChanged
	 * leaves these seats alone so pending local moves are not overwritten by incoming updates.
	 */
	private ArrayList<Seat> changedSeats;
	private Section currentSection;
	public SectionModel(){
		seats = new ArrayList<Seat>();
		sectionListeners = new ArrayList<SectionModelListener>();
		changedSeats = new ArrayList<Seat>();
	}
	public void setEditor(SectionEditor editor){
		this.editor = editor;
	}
	public List<Seat> getSeats(){
		return seats;
	}
	/**
	 * Hit test with strict bounds: a seat at (20,30) matches (25,35) but not (20,35) on its edge;
	 * returns null when no seat is under the point.
	 */
	public Seat getSeatAt(int x, int y){
		for(int i = 0; i < seats.size(); i++){
			Seat seat = seats.get(i);
			int seatX = seat.getX();
			int seatY = seat.getY();
			if(x > seatX && x < seatX + getSeatHeight() && y > seatY && y < seatY + getSeatHeight()){
				return seat;
			}
		}
		return null;
	}
	public void addSectionModelListener(SectionModelListener listener){
		sectionListeners.add(listener);
	}
	public void removeSectionModelListener(SectionModelListener listener){
		sectionListeners.remove(listener);
	}
	public int getSeatWidth(){
		return 10;
	}
	public int getSeatHeight(){
		return 10;
	}
	public Section getCurrentSection(){
		return currentSection;
	}
	/**
	 * Runs on a background thread in a fixed order: show the seats, number them, optionally give
	 * them a new group, reload groups, create each seat in the database, then reload seats. The
	 * group step calls editor.getModel(), so setEditor must have been called first when
	 * auto-grouping is on. A DatabaseException stops the remaining creates and is shown as an
	 * error, and the loading page is closed in every case.
	 */
	public void addNewSeats(final List<Seat> seats){
		Thread t = new Thread(new Runnable(){
			public void run(){
				try{
					// A copy is handed to add, so the sorting below reorders only the caller's
					// list, while numbers and group IDs still reach the same Seat objects the
					// model shows.
					add(new ArrayList<Seat>(seats));
					LoadingPage.getInstance().showLoading("Lager nye plasser");
					if(SeatCreationValues.getInstance().isAutoNumber()){
						LoadingPage.getInstance().setText("Nummererer seter");
						int start = SeatCreationValues.getInstance().getAutoNumberStart();
						switch(SeatCreationValues.getInstance().getNumbering()){
							case DOWN_UP:
								groupDownUp(seats, start);
								break;
							case LEFT_RIGHT:
								groupLeftRight(seats, start);
								break;
							case RIGHT_LEFT:
								groupRightLeft(seats, start);
								break;
							default:
								groupUpDown(seats, start);
								break;
						}
					}
					if(SeatCreationValues.getInstance().isAutoCreateGroup()){
						LoadingPage.getInstance().setText("Oppretter gruppe");
						// The group's index equals the current group count, and its name uses
						// index+1: with two groups already, index is 2 and the name ends in " 3".
						int index = editor.getModel().getNextGroup();
						SeatGroup group = DataObject.create(SeatGroup.class, new Object[]{SeatCreationValues.getInstance().getGroupName() + " " + (index+1), index});
						for(int i = 0; i < seats.size(); i++){
							Seat seat = seats.get(i);
							seat.setGroupID(group.getId());
						}
					}
					SectionInternalModel.getInstance().reloadGroups(currentSection);
					for(int i =0; i < seats.size(); i++){
						Seat seat = seats.get(i);
						seat.create();
					}
					SectionInternalModel.getInstance().reloadSeats(currentSection);
				}catch(DatabaseException e){
					MainFrame.showError(e.getMessage(), "Feil under lagring", e);
				}finally{
					LoadingPage.getInstance().dispose();
				}
			}
		});
		t.start();
	}
	/**
	 * Sorts by X ascending and numbers in that order from start: X values 30, 10 and 20 with start
	 * 5 give the seat at X 10 number 5, X 20 number 6 and X 30 number 7. Collections.sort is
	 * stable, so seats with equal X keep their list order.
	 */
	private void groupLeftRight(List<Seat> selectedSeats, int start){
		Collections.sort(selectedSeats, new Comparator<Seat>(){
			public int compare(Seat o1, Seat o2){
				return o1.getX() - o2.getX();
			}
		});
		for(int i = 0; i < selectedSeats.size(); i++){
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}
	/**
	 * Largest Y first, so the bottom seat gets the start number.
	 */
	private void groupDownUp(List<Seat> selectedSeats, int start){
		Collections.sort(selectedSeats, new Comparator<Seat>(){
			public int compare(Seat o1, Seat o2){
				return o2.getY() - o1.getY();
			}
		});
		for(int i = 0; i < selectedSeats.size(); i++){
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}
	/**
	 * Smallest Y first; this is the numbering used for any order not handled by the other cases.
	 */
	private void groupUpDown(List<Seat> selectedSeats, int start){
		Collections.sort(selectedSeats, new Comparator<Seat>(){
			public int compare(Seat o1, Seat o2){
				return o1.getY() - o2.getY();
			}
		});
		for(int i = 0; i < selectedSeats.size(); i++){
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}
	/**
	 * Largest X first, so the rightmost seat gets the start number.
	 */
	private void groupRightLeft(List<Seat> selectedSeats, int start){
		Collections.sort(selectedSeats, new Comparator<Seat>(){
			public int compare(Seat o1, Seat o2){
				return  o2.getX() - o1.getX();
			}
		});
		for(int i = 0; i < selectedSeats.size(); i++){
			Seat seat = selectedSeats.get(i);
			seat.setNumber(start++);
		}
	}
	/**
	 * Places new seats at X 5, 15 pixels below the lowest-drawn seat: with the largest Y at 40 the
	 * point is (5,55), and with no seats getLastY gives -1 and the point is (5,14).
	 */
	public Point getCreatePoint(List<Seat> seats){
		return new Point(5, getLastY()+15); 
	}
	/**
	 * Each fire method wraps the list in one SeatEvent and notifies listeners in registration
	 * order.
	 */
	private void fireSeatsAdded(List<Seat> seats){
		SeatEvent event = new SeatEvent(this, seats);
		for(int i = 0; i < sectionListeners.size(); i++){
			sectionListeners.get(i).seatsAdded(event);
		}
	}
	private void fireSeatsRemoved(List<Seat> seats){
		SeatEvent event = new SeatEvent(this, seats);
		for(int i = 0; i < sectionListeners.size(); i++){
			sectionListeners.get(i).seatsRemoved(event);
		}
	}
	private void fireSeatsChanged(List<Seat> seats){
		SeatEvent event = new SeatEvent(this, seats);
		for(int i = 0; i < sectionListeners.size(); i++){
			sectionListeners.get(i).seatsChanged(event);
		}
	}
	/**
	 * Largest Y among the seats, or -1 when there are none.
	 */
	private int getLastY(){
		int lastY = -1;
		for(int i = 0; i < seats.size(); i++){
			Seat seat = seats.get(i);
			if(seat.getY() > lastY){
				lastY = seat.getY();
			}
		}
		return lastY;
	}
	public void recalculateX(int offset){}
	/**
	 * Tests only each seat's top-left corner with strict bounds, and returns null, not an empty
	 * list, when no seat lies inside, so callers must check for null.
	 */
	public List<Seat> getSeatsWithin(Rectangle selection){
		ArrayList<Seat> selectedSeats = null;
		for(int i = 0; i < seats.size(); i++){
			Seat seat = seats.get(i);
			int x = seat.getX();
			int y = seat.getY();
			if(x > selection.x && x < selection.x + selection.width &&
					y > selection.y && y < selection.y + selection.height){
				if(selectedSeats == null){
					selectedSeats = new ArrayList<Seat>();
				}
				selectedSeats.add(seat);
			}
		}
		return selectedSeats;
	}
	/**
	 * Returns -1 when there are no seats.
	 */
	public int getLowestX(){
		int x = -1;
		for(int i = 0; i < seats.size(); i++){
			Seat seat = seats.get(i);
			if(x == -1 || seat.getX() < x){
				x = seat.getX();
			}
		}
		return x;
	}
	/**
	 * Bounding box of all seat corners plus a 15-pixel margin: seats at (20,30) and (50,70) give x
	 * 20, y 30, width 45 and height 55. With no seats the box sits at (-1,-1) with width and
	 * height 15.
	 */
	public Rectangle getDrawingRectangle(){
		Rectangle rect = new Rectangle(-1, -1, -1, -1);
		int highestX = -1;
		int highestY = -1;
		for(int i = 0; i < seats.size(); i++){
			Seat seat = seats.get(i);
			if(rect.x < 0 || seat.getX() < rect.x){
				rect.x = seat.getX();
			}
			if(rect.y < 0 || seat.getY() < rect.y){
				rect.y = seat.getY();
			}
			if(seat.getX() > highestX){
				highestX = seat.getX();
			}
			if(seat.getY() > highestY){
				highestY = seat.getY();
			}
		}
		rect.width = (highestX - rect.x) + 15;
		rect.height = (highestY - rect.y) + 15;
		return rect;
	}
	/**
	 * True when any seat not in the ignore list has exactly this X; the ignore list is consulted
	 * only for seats at that X.
	 */
	public boolean isSeatAtX(List<Seat> ignore, int x){
		for(int i = 0; i < seats.size(); i++){
			Seat seat = seats.get(i);
			if(seat.getX() == x && !ignore.contains(seat)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Same check on the Y axis.
	 */
	public boolean isSeatAtY(List<Seat> ignor, int y){
		for(int i = 0; i < seats.size(); i++){
			Seat seat = seats.get(i);
			if(seat.getY() == y && !ignor.contains(seat)){
				return true;
			}
		}
		return false;
	}
	public boolean hasChanges(){
		return changedSeats.size()>0;
	}
	/**
	 * Writes each pending seat on a background thread. The pending list is cleared only after
	 * every save succeeds, so after a DatabaseException all seats stay pending for the next call,
	 * including those already written.
	 */
	public void save(){
		Thread t = new Thread(new Runnable(){
			public void run(){
				try{
					LoadingPage.getInstance().showLoading("Lagrer");
					for(int i = 0; i < changedSeats.size(); i++){
						Seat seat = changedSeats.get(i);
						seat.save();
					}
					changedSeats.clear();
					SectionInternalModel.getInstance().reloadSeats(currentSection);
				}catch(DatabaseException e){
					MainFrame.showError(e.getMessage(), "Feil under lagring", e);
				}finally{
					LoadingPage.getInstance().dispose();
				}
			}
		});
		t.start();
	}
	/**
	 * Moves each seat by the offset and marks it pending for save, then notifies listeners once
	 * with the whole list.
	 */
	public void adjust(List<Seat> list, int offsetX, int offsetY){
		for(int i = 0; i < list.size(); i++){
			Seat seat = list.get(i);
			seat.adjust(offsetX, offsetY);
			if(!changedSeats.contains(seat)){
				changedSeats.add(seat);
			}
		}
		fireSeatsChanged(list);
	}
	/**
	 * The model list, the pending list and the listeners are updated at once, before the database
	 * deletes run on a background thread. toDelete is a copy, so the worker's list is unaffected
	 * if the caller changes its own list afterwards.
	 */
	public void delete(List<Seat> seats){
		final ArrayList<Seat> toDelete = new ArrayList<Seat>();
		toDelete.addAll(seats);
		this.seats.removeAll(seats);
		changedSeats.removeAll(seats);
		fireSeatsRemoved(seats);
		Thread t = new Thread(new Runnable(){
			public void run(){
				try{
					LoadingPage.getInstance().showLoading("Sletter seter");
					for(int i = 0; i < toDelete.size(); i++){
						Seat seat = toDelete.get(i);
						seat.delete();
					}
					LoadingPage.getInstance().setText("Oppfrisker");
					SectionInternalModel.getInstance().reloadSeats(currentSection);
				}catch(DatabaseException e){
					MainFrame.showError(e.getMessage(), "Feil under sletting",e);
				}finally{
					LoadingPage.getInstance().dispose();
				}
			}
		});
		t.start();
	}
	/**
	 * Listeners are told the old seats are removed before the list is cleared, so they still see
	 * them in the event. The local seats variable shadows the field, hence this.seats. Nothing is
	 * added or fired when the section has no seats.
	 */
	public void select(Section section){
		currentSection = section;
		fireSeatsRemoved(seats);
		seats.clear();
		List<Seat> seats = SectionInternalModel.getInstance().getSeats(section);
		if(seats != null && seats.size() > 0){
			this.seats.addAll(seats);
			fireSeatsAdded(this.seats);
		}
	}
	public Section getSection(){
		return currentSection;
	}
	/**
	 * These three callbacks run their work on the Swing event thread and ignore seats of any
	 * section other than the current one.
	 */
	public void seatAdded(final Section section, final Seat seat){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(currentSection != null && currentSection.equals(section)){
					seats.add(seat);
					fireSeatsAdded(Arrays.asList(seat));
				}
			}
		});
	}
	public void seatRemoved(final Section section, final Seat seat){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(currentSection != null && currentSection.equals(section)){
					seats.remove(seat);
					fireSeatsRemoved(Arrays.asList(seat));
				}
			}
		});
	}
	public void seatChanged(final Section section, final Seat seat){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(currentSection != null && currentSection.equals(section)){
					int index = seats.indexOf(seat);
					if(index >= 0){
						if(!changedSeats.contains(seat)){
							// update copies the incoming seat's data into the instance found by
							// equals, so the model keeps its own object in the list.
							seats.get(index).update(seat);
							fireSeatsChanged(Arrays.asList(seat));
						}
					}
				}
			}
		});
	}
	/**
	 * Adds on the Swing event thread, so the seats appear after the current event finishes rather
	 * than at the time of the call.
	 */
	public void add(final List<Seat> seats){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				SectionModel.this.seats.addAll(seats);
				fireSeatsAdded(seats);
			}
		});
	}
	/**
	 * Number of groups in the current section, used as the zero-based index of the next group.
	 */
	public int getNextGroup(){
		return SectionInternalModel.getInstance().getGroups(currentSection).size();
	}
}
