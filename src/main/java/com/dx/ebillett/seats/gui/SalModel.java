/*
 * Keeps per-show seat state for the seat map. connect loads every show of the current partner,
 * storing its SalVersjon, its section list and an Entry of sold, reserved, locked and removed
 * seats filled from the sete_salg table. Each Entry is a DataObjectContainer, so database changes
 * reach handleObjectsChanged, which moves seats between the Entry's lists and notifies
 * SalModelListeners once per show. Separately, select fills an ordered map of SectionModels and
 * pixel sizes for one show, used for drawing, section navigation and automatic seat picking.
 * getStatus merges the Entry with ShoppingBasket state into one SeatStatus.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SectionModel;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seattool.ImageEntry;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Dimension;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SalModel implements ConnectionListener,ShowListener{
	/**
	 * Ordered by insertion, so getNextSection, getPreviousSection and tryToSelect follow the order
	 * in which SectionInternalModel returned the sections during select.
	 */
	private LinkedHashMap<Section,SectionModel> sections = new LinkedHashMap<Section,SectionModel>();
	/**
	 * Pixel extent of each section's content, computed in addAndUpdateDimension; select does not
	 * clear it, it only overwrites the entries of the sections it adds.
	 */
	private HashMap<Section,Dimension> sizes = new HashMap<Section,Dimension>();
	/**
	 * Maps each loaded show to its SalVersjon; getSeat relies on it, so a show must have gone
	 * through loadShow before its rows can be resolved to seats.
	 */
	private HashMap<Show,SalVersjon> map = new HashMap<Show,SalVersjon>();
	private HashMap<SalVersjon,List<Section>> salSectionMap = new HashMap<SalVersjon,List<Section>>();
	/**
	 * A show has an Entry only if it had rows at load time or received one later; a missing Entry
	 * means every seat of that show counts as available.
	 */
	private HashMap<Show,Entry> reservedSeats = new HashMap<Show,Entry>();
	private ArrayList<SalModelListener> listeners = new ArrayList<SalModelListener>();
	private Section currentSection;
	
	
	/**
	 * Set by every constructor call, so getInstance returns the most recently created SalModel.
	 */
	private static SalModel instance;
		
	/**
	 * Creates a new SalModel
	 */
	public SalModel(){
		instance = this;
		Connection.getInstance().addConnectionListener(this);
		InternalModel.getInstance().addShowListener(this);
	}
		
	
	public static boolean isInitialized(){
		return instance!=null;
	}
		
	public static SalModel getInstance(){
		return instance;
	}
	
	
	
	public void select(Show show){
		select(show, SalCache.getInstance().getSalVersjon(show));
	}
	public void select(Show show, SalVersjon sal){
		// Clearing comes before the null check, so a null show or sal leaves no sections from the
		// previous selection.
		sections.clear();		
		if(show==null || sal==null)
			return;
		List<Section> list = SectionInternalModel.getInstance().getSections(sal);
		for(int i=0;i<list.size();i++)
			addAndUpdateDimension(show, list.get(i));
	}
	

	/**
	 * Returns the live key view, so its order is insertion order and its contents change on the
	 * next select.
	 */
	public Set<Section> getSections(){
		return sections.keySet();
	}
	
	public int getSize(){
		return sections.size();
	}
	
	public Dimension getSize(Section section){
		return sizes.get(section);
	}

	/**
	 * Called when the connection opens. A DatabaseException from any show stops the loop, and the
	 * shows loaded before it stay loaded.
	 */
	public void connect() throws Exception {
		List<Show> shows = InternalModel.getInstance().getShows(Connection.getInstance().getPartner());
		for(int i=0;i<shows.size();i++){
			Show show = shows.get(i);
			loadShow(show);
		}
	}

	private void loadShow(Show show) throws DatabaseException {
		SalVersjon sal = SectionInternalModel.getInstance().getSalVersjon(show);
		List<Section> sections = SectionInternalModel.getInstance().getSections(sal);
		salSectionMap.put(sal,sections);
		
		
		map.put(show, sal);
		
		Entry entry = new Entry(show);
		// The Entry is passed to DataObject.load as the container for the rows, and the rows are
		// bound by show id.
		List<SoldSeat> soldSeats = DataObject.load(SoldSeat.class, entry,"select * from sete_salg where show_id = ?",show.getShowID());
		
		// Only shows with rows keep an Entry. Otherwise the Entry is handed to
		// DatabaseWatcher.release and not stored, so isAvailable and getStatus report that show as
		// fully available.
		if(soldSeats!=null && soldSeats.size()>0){
			entry.setSeats(soldSeats);
			reservedSeats.put(show, entry);
		}
		else{
			DatabaseWatcher.getInstance().release(entry);
		}		
	}

	/**
	 * Searches linearly by seat id through every seat of every section of the show's SalVersjon,
	 * and returns null when no seat matches.
	 */
	private Seat getSeat(Show show, SoldSeat soldSeat) {
		
		SalVersjon versjon = map.get(show);
		List<Section> sections = SectionInternalModel.getInstance().getSections(versjon);
		for(int i=0;i<sections.size();i++){
			Section section = sections.get(i);
			List<Seat> seats = SectionInternalModel.getInstance().getSeats(section);
			for(int j=0;j<seats.size();j++){
				Seat seat = seats.get(j);
				if(seat.getId()==soldSeat.getSeatID())
					return seat;
			}
		}
		
		
		return null;
	}

	/**
	 * Drops all cached state and releases each Entry to DatabaseWatcher before the map is cleared,
	 * because after that the entries can no longer be reached.
	 */
	public void disconnect() {
		sections.clear();
		sizes.clear();
		map.clear();
		salSectionMap.clear();
		
		
		Collection<Entry> entries = reservedSeats.values();
		for(Iterator<Entry> iterator = entries.iterator();iterator.hasNext();){
			Entry entry = iterator.next();
			DatabaseWatcher.getInstance().release(entry);
		}		
		reservedSeats.clear();
		
	}



	public String getDescription() {
		
		return "Saler";
	}

	/**
	 * True when the show has no Entry, or when the seat is in none of the Entry's four lists.
	 */
	public boolean isAvailable(Show show, Seat seat) {
		Entry entry = reservedSeats.get(show);
		
		return entry==null || entry.isAvailable(seat);
		
	}

	
	public boolean isReserved(Show show, Seat seat) {
		Entry entry = reservedSeats.get(show);
		return entry!=null && entry.isReserved(seat);		
	}
	
	
	/**
	 * Checks in a fixed precedence. No Entry means AVAILABLE. Next, REMOVED and SOLD from the
	 * database win over any basket state. Then come the basket's SELECTED and UNDER_SALE, then a
	 * seat being moved, which shows as AVAILABLE even if it is locked or reserved. LOCKED and
	 * RESERVED are checked last.
	 */
	public SeatStatus getStatus(Show show, Seat seat){
		Entry entry = reservedSeats.get(show);
		
		if(entry==null)
			return SeatStatus.AVAILABLE;
			
		if(entry.isRemoved(seat)){
			return SeatStatus.REMOVED;		
		}
		if(entry.isSold(seat)){
			return SeatStatus.SOLD;
		}
		
		if(ShoppingBasket.getInstance().isSelected(show, seat)){
			return SeatStatus.SELECTED;
		}
		if(ShoppingBasket.getInstance().isUnderSale(show, seat)){
			return SeatStatus.UNDER_SALE;				
		}
		
		if(ShoppingBasket.getInstance().isOnTheMove(show, seat)){
			return SeatStatus.AVAILABLE;				
		}
				
		if(entry.isLocked(seat)){
			return SeatStatus.LOCKED;				
		}
		
		if(entry.isReserved(seat)){
			return SeatStatus.RESERVED;
		}
		
		return SeatStatus.AVAILABLE;
	}

	
	
	
	/**
	 * The size is the furthest right and bottom edge of the section's content. Each seat reaches
	 * 20 past its x and y, and each image reaches its x plus width and its y plus height. For
	 * example, a seat at (100, 40) and an image at (0, 0) of 150 by 30 give 150 by 60. A section
	 * with no seats or images gets 0 by 0.
	 */
	private void addAndUpdateDimension(Show show, Section section) {
		List<Seat> seats = SectionInternalModel.getInstance().getSeats(section);
		int highestX = 0;
		int highestY = 0;

		for(int j=0;j<seats.size();j++){
			Seat seat = seats.get(j);
			if(seat.getX()+20>highestX)
				highestX = seat.getX()+20;
			if(seat.getY()+20>highestY)
				highestY = seat.getY()+20;				
		}
		
		List<ImageEntry> images = SectionInternalModel.getInstance().getImages(section);
		for(int i=0;i<images.size();i++){
			ImageEntry entry = images.get(i);
			if(entry.getX() + entry.getWidth()>highestX)
				highestX = entry.getX() + entry.getWidth();
		
			if(entry.getY() + entry.getHeight()>highestY)
				highestY = entry.getY() + entry.getHeight();
		}
		
		SectionModel model = new SectionModel(show,section);
		sections.put(section,model);
		sizes.put(section,new Dimension(highestX,highestY));

		
	}
		
	public SectionModel getModel(Section section){
		return this.sections.get(section);
	}



	/**
	 * Asks the current section's model first, then every section in order, including the current
	 * one again. Returns the first non-null result, or null when no section can place seatCount
	 * seats. The show argument is not passed on, since each SectionModel carries its own show.
	 */
	public List<Seat> tryToSelect(Show show, int seatCount, List<Seat> origSelectedSeats, ArrayList<Seat> skip) throws SQLException, DatabaseException {
		if(currentSection!=null){
		SectionModel model = sections.get(this.currentSection);
			if(model!=null){
				List<Seat> seats = model.tryToSelect(seatCount,origSelectedSeats,skip);
				if(seats!=null)
					return seats;
			}
		}
		
		Collection<SectionModel> models = sections.values();
		for(Iterator<SectionModel> iterator=models.iterator();iterator.hasNext();){
			SectionModel model = iterator.next();
			List<Seat> seats = model.tryToSelect(seatCount,origSelectedSeats,skip);
			if(seats!=null)
				return seats;
		}		
		return null;
	}

	private void fireSeatsChanged(Show show, List<Seat> list) {
		for(int i=0;i<listeners.size();i++)
			listeners.get(i).seatsChanged(show, list);
		
	}	
	
	/**
	 * The section must be in the current selection, because the show is read from its
	 * SectionModel.
	 */
	public Show getShow(Section section) {
		return sections.get(section).getShow();
	}


	/**
	 * Wraps around, so the first section follows the last. An arg that is not in the list gives
	 * index -1, so the first section is returned.
	 */
	public Section getNextSection(Section arg) {
		ArrayList<Section> list = new ArrayList<Section>(this.sections.keySet());
		int index = list.indexOf(arg);
		if(index == list.size()-1) return list.get(0);
		else return list.get(index+1);
	}

	/**
	 * Wraps around, so the last section precedes the first; arg is expected to be one of the
	 * current sections.
	 */
	public Section getPreviousSection(Section arg) {
		ArrayList<Section> list = new ArrayList<Section>(this.sections.keySet());
		int index = list.indexOf(arg);
		if(index == 0) return list.get(list.size()-1);
		else return list.get(index-1);
	}

	public void addModelListener(SalModelListener arg) {
		this.listeners.add(arg);
		
	}

	public void removeModelListener(SalModelListener arg) {
		this.listeners.remove(arg);
		
	}



	/**
	 * Each object is cast to SoldSeat and resolved to its Show and Seat. Seats are grouped per
	 * show, so once all objects are applied, listeners get one seatsChanged call per show.
	 */
	private void handleObjectsChanged(List<DataObject> objects) {
		HashMap<Show,List<Seat>> changed = new HashMap<Show,List<Seat>>();
		for(int i=0;i<objects.size();i++){
			SoldSeat soldSeat = (SoldSeat)objects.get(i);
			Show show = InternalModel.getInstance().getShow(soldSeat.getShowID());
			
			Seat seat = getSeat(show, soldSeat);
		
			List<Seat> changedSeats = changed.get(show);
			if(changedSeats==null){
				changedSeats = new ArrayList<Seat>();
				changed.put(show, changedSeats);
			}
			changedSeats.add(seat);
			
			
			// A show without an Entry gets a new one here, so a row that arrives after loadShow
			// makes the show tracked.
			Entry entry = reservedSeats.get(show);
			if(entry==null){
				entry = new Entry(show);
				reservedSeats.put(show, entry);				
			}
			
			// Each case adds the seat to at most one of the four lists and removes it from the
			// others, so a seat is never in two states at once; AVAILABLE removes it everywhere.
			SeatStatus status = soldSeat.getMappedStatus();
	
			switch (status) {
				case RESERVED:
					entry.reservedSeats.add(seat);
					entry.soldSeats.remove(seat);
					entry.locked.remove(seat);				
					entry.removed.remove(seat);				
					break;
				case SOLD:
					entry.soldSeats.add(seat);
					entry.reservedSeats.remove(seat);
					entry.locked.remove(seat);
					entry.removed.remove(seat);
					break;
				case LOCKED:
					entry.locked.add(seat);
					entry.reservedSeats.remove(seat);				
					entry.soldSeats.remove(seat);
					entry.removed.remove(seat);
					break;
				case AVAILABLE:
					entry.locked.remove(seat);
					entry.reservedSeats.remove(seat);
					entry.soldSeats.remove(seat);
					entry.removed.remove(seat);
					break;
				case REMOVED:
					entry.locked.remove(seat);
					entry.reservedSeats.remove(seat);
					entry.soldSeats.remove(seat);
					entry.removed.add(seat);					
					break;				
				default:
					break;
			}
			
		}
		Set<Show> shows = changed.keySet();
		for(Iterator<Show> iterator = shows.iterator();iterator.hasNext();){
			Show show = iterator.next();
			fireSeatsChanged(show,changed.get(show));
		}
	}
	
	
	/**
	 * Holds the seat state of one show in four lists, and a seat in none of them is available. As
	 * the container of the show's sete_salg rows, it is told of added, changed and removed rows.
	 */
	public class Entry implements DataObjectContainer{

		Show show;
		ArrayList<Seat> reservedSeats = new ArrayList<Seat>();
		ArrayList<Seat> soldSeats = new ArrayList<Seat>();
		public ArrayList<Seat> locked = new ArrayList<Seat>();
		public ArrayList<Seat> removed = new ArrayList<Seat>();

		public Entry(Show show){			
			this.show = show; 
		}
		
		public boolean isAvailable(Seat seat) {
			return !reservedSeats.contains(seat) && !soldSeats.contains(seat) && !locked.contains(seat)&& !removed.contains(seat);
		}
	
		public boolean isReserved(Seat seat) {		
			return reservedSeats.contains(seat);
		}
		
		public boolean isSold(Seat seat) {		
			return soldSeats.contains(seat);
		}

		public boolean isLocked(Seat seat) {
			return locked.contains(seat);
		}
		
		public boolean isRemoved(Seat seat) {
			return removed.contains(seat);
		}

		public Show getShow(){
			return show;
		}

		/**
		 * A removal gets no special handling: as with added and changed rows, the row's mapped
		 * status decides the seat's new state.
		 */
		public void objectsRemoved(List<DataObject> objects) {
			handleObjectsChanged(objects);			
		}

		public void objectsAdded(List<DataObject> objects) {
			handleObjectsChanged(objects);
		}

		public void objectsChanged(List<DataObject> objects) {
			handleObjectsChanged(objects);
		}

		/**
		 * Fills the lists from the rows loaded by loadShow, and AVAILABLE or any other status adds
		 * nothing. It is called on a freshly created Entry, so it only adds and never removes from
		 * the other lists.
		 */
		public void setSeats(List<SoldSeat> soldSeats) {
			for(int j=0;j<soldSeats.size();j++){
				SoldSeat soldSeat = soldSeats.get(j);
				SeatStatus status = soldSeat.getMappedStatus();
				switch (status) {
					case RESERVED:
						reservedSeats.add(getSeat(show, soldSeat));
						break;
					case SOLD:
						this.soldSeats.add(getSeat(show, soldSeat));
						break;
					case LOCKED:
						locked.add(getSeat(show, soldSeat));
						break;
					case REMOVED:
						removed.add(getSeat(show, soldSeat));
						break;
					default:
						break;
				}
			}
		}
		
	}

	/**
	 * Asks DatabaseWatcher to reload the show's Entry, then logs the elapsed milliseconds at debug
	 * level.
	 */
	public void reload(Show show) throws DatabaseException {
		long start = System.currentTimeMillis();
		
		DatabaseWatcher.getInstance().reload(reservedSeats.get(show));
		
		Logger.log(Logger.LogType.DEBUG,String.format("Reloaded saler in %dms\n", System.currentTimeMillis()-start));
		
	}

	public void reload(List<Show> list) throws DatabaseException {
		for(int i=0;i<list.size();i++){
			Show show = list.get(i);
			reload(show);
		}
		
	}


	/**
	 * Reloads every tracked Entry; shows without an Entry are skipped.
	 */
	public void reload() throws DatabaseException{
		Collection<Entry> entries = reservedSeats.values();
				
		for(Iterator<Entry> iterator = entries.iterator();iterator.hasNext();){
			Entry entry = iterator.next();
			DatabaseWatcher.getInstance().reload(entry);
		}
		
	}

	/**
	 * A show added after connecting is loaded the same way as one from connect, and a database
	 * error goes to ExceptionHandler instead of propagating.
	 */
	public void showAdded(Partner partner, Show show) {
		try {
			loadShow(show);
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
		}
		
	}

	public void showChanged(Partner partner, Show show) {
	}

	/**
	 * Only the Entry is dropped; the show's SalVersjon and section list stay cached.
	 */
	public void showRemoved(Partner partner, Show show) {
		Entry entry = reservedSeats.get(show);
		if(entry!=null){
			reservedSeats.remove(show);
		}		
	}

	/**
	 * The section that tryToSelect tries first.
	 */
	public void setCurrentSection(Section arg) {
		this.currentSection = arg;
		
	}
	
}
