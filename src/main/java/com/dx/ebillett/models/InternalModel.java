/*
 * Keeps an in-memory model of partners, their shows and each show's price categories, loaded from
 * the database and kept current by DatabaseWatcher. initialize creates the single instance and
 * registers it as a connection listener. connect loads the connected partner's shows and their
 * categories, and disconnect releases the watched containers and clears every map. The model and
 * its inner PartnerEntry and ShowEntry containers receive added, changed and removed callbacks,
 * update their lists, then notify the registered partner, show and category listeners. Two maps,
 * category to show and show to partner, are kept for reverse lookups.
 */
package com.dx.ebillett.models;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.model.Configuration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InternalModel implements DataObjectContainer, ConnectionListener {
	/**
	 * Shortcut keys given to a DX customer's categories in rank order. Only six exist, so a
	 * seventh or later category gets no shortcut key in loadCategories.
	 */
	private static final String[] mnemonics = new String[] { "q", "w", "e", "r", "t", "y" };

	/**
	 * Set by initialize; getInstance throws until then.
	 */
	private static InternalModel instance;
	/**
	 * Each partner mapped to the container holding its loaded shows; most access to it is
	 * synchronized on this map.
	 */
	private HashMap<Partner, PartnerEntry>partners = new HashMap<Partner, PartnerEntry>();
	/**
	 * Each show mapped to the container holding its categories; only shows present here can be
	 * passed to getCategories.
	 */
	private HashMap<Show, ShowEntry>shows = new HashMap<Show, ShowEntry>();
	/**
	 * Listener lists are plain ArrayLists walked by index in the fire methods, so a listener added
	 * twice receives each event twice.
	 */
	private ArrayList<ShowListener>showListeners = new ArrayList<ShowListener>();
	private ArrayList<CategoryListener>categoryListeners = new ArrayList<CategoryListener>();
	private ArrayList<PartnerListener>partnerListeners = new ArrayList<PartnerListener>();
	/**
	 * Reverse lookup filled by loadCategories and fireCategoryAdded; getShow(Category) and
	 * getCategory read it.
	 */
	private HashMap<Category, Show>categoryShowMap = new HashMap<Category, Show>();
	/**
	 * Filled by loadShows and fireShowAdded; getPartner, and through it reloadShow and
	 * reloadShows(List), depend on it.
	 */
	private HashMap<Show, Partner>showPartnerMap = new HashMap<Show, Partner>();
	/**
	 * Reference time from which loadShows and setDate compute the earliest show end date.
	 */
	private Date date;
	/**
	 * Sale-start cutoff returned by generateDate for the connected partner.
	 */
	private Date sometimeInTheFuture;
	
	/**
	 * Same three parameters as SHOW_SQL (partner id, earliest end date, latest sale start), plus a
	 * filter keeping rows whose seats value is null or below 2.
	 */
	private static String SHOW_SQL_WITHOUT_SEATS =
		"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and ferdig_dato >= ? and std_filmnr is null and (dato_start_bsalg is null or dato_start_bsalg <= ?) and (seats is null || seats < 2) order by tittel, dato, kl";
	/**
	 * Not final: initialize may replace it, and the replacement holds for every later load and
	 * setDate.
	 */
	public static String SHOW_SQL = 
		"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and std_filmnr is null and ferdig_dato >= ? and (dato_start_bsalg is null or dato_start_bsalg <= ?) order by tittel, dato, kl";
	private static String SALE_SQL =
		"select frs_id, sum(antall) from ixshow, ixshow_tickets where ixshow.p_id = ? and dato >= ? and (dato_start_bsalg is null or dato_start_bsalg <= ?)";
	
	/**
	 * One shared list returned by getShows for unknown partners, so callers must not modify what
	 * they get back.
	 */
	private static final ArrayList<Show>EMPTY_SHOWS = new ArrayList<Show>();
	
	/**
	 * Must run before getInstance. Passing false swaps SHOW_SQL for the seats-filtering query.
	 * Registering as a listener lets Connection drive connect and disconnect.
	 */
	public static void initialize(boolean seats) {
		if (!seats) {
			SHOW_SQL = SHOW_SQL_WITHOUT_SEATS;
		}
		instance = new InternalModel();
		Connection.getInstance().addConnectionListener(instance);
		instance.sometimeInTheFuture = new GregorianCalendar(3000, 12, 31).getTime();
	}

	/**
	 * Throws a RuntimeException if initialize has not run; isInitialized lets callers check first.
	 */
	public static InternalModel getInstance() {
		if (instance == null) {
			throw new RuntimeException("Intern model er ikke initialisert");
		}
		return instance;
	}

	public InternalModel() {
	}
	
	/**
	 * The watcher reloads the model itself as a container, and the results come back through
	 * objectsAdded, objectsChanged and objectsRemoved.
	 */
	public void reloadPartners() throws DatabaseException {
		DatabaseWatcher.getInstance().reload(this);
	}
	
	/**
	 * Results reach the partner's PartnerEntry callbacks, which fire the show events.
	 */
	public void reloadShows(Partner partner) throws DatabaseException {
		PartnerEntry pe = partners.get(partner);
		DatabaseWatcher.getInstance().reload(pe);
	}
	
	/**
	 * The partner is found through showPartnerMap. If it has no entry the call returns quietly;
	 * otherwise only this show's row is reloaded by id into the partner's container.
	 */
	public void reloadShow(Show show) throws DatabaseException {
		Partner partner = getPartner(show);
		PartnerEntry pe;
		synchronized(partners) {
			pe = partners.get(partner);
			if (pe == null) {
				return;
			}
		}
		DatabaseWatcher.getInstance().reload(pe, Show.class, 
				"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", show.getShowID());
	}
	
	/**
	 * Groups the shows by partner entry so each partner needs one query. Shows whose partner has
	 * no entry are skipped. For example, shows 5 and 7 of one partner and 9 of another give two
	 * queries, with "in (5,7)" and "in (9)".
	 */
	public void reloadShows(List<Show>shows) throws DatabaseException {
		HashMap<PartnerEntry, List<Show>>pes = new HashMap<PartnerEntry, List<Show>>();
		for (int i = 0; i < shows.size(); i++) {
			Show show = shows.get(i);
			Partner partner = getPartner(show);
			PartnerEntry pe;
			synchronized (partners) {
				pe = partners.get(partner);
			}
			if (pe != null) {				
				List<Show>showList = pes.get(pe);
				if (showList == null) {
					showList = new ArrayList<Show>();
					pes.put(pe, showList);
				}
				showList.add(show);
			}
		}
		Set<PartnerEntry>set = pes.keySet();
		Iterator<PartnerEntry>i = set.iterator();
		while (i.hasNext()) {
			PartnerEntry pe = i.next();
			List<Show>lShows = pes.get(pe);
			// The comma is added only before a following id, so the list has no trailing
			// separator.
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < lShows.size(); j++) {
				Show show = lShows.get(j);
				sb.append(show.getShowID());
				if (j < lShows.size() - 1) {
					sb.append(",");
				}
			}
			DatabaseWatcher.getInstance().reload(pe, Show.class, 
					String.format("select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id in (%s)", sb.toString()));
		}
	}
	
	/**
	 * The entries are copied under the lock so each partner is reloaded without holding the
	 * partners lock; the time each partner takes is logged.
	 */
	public void reloadShows() throws DatabaseException {
		ArrayList<PartnerEntry>pes = new ArrayList<PartnerEntry>();
		synchronized(partners) {
			pes.addAll(partners.values());
		}
		for (int i = 0; i < pes.size(); i++) {
			PartnerEntry pe = pes.get(i);
			long startTime = System.currentTimeMillis();
			reloadShows(pe.partner);
			Logger.log(Logger.LogType.DEBUG, 
					String.format("Updated shows in %dms\n", System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Changes reach the ShowEntry callbacks, which fire the category events.
	 */
	public void reloadCategories(Show show) throws DatabaseException {
		ShowEntry se = shows.get(show);
		DatabaseWatcher.getInstance().reload(se);
	}
	
	/**
	 * Returns a copy, so callers can iterate while watcher callbacks change the entry.
	 */
	public List<Show> getShows(Partner partner) {
		synchronized (partners) {
			PartnerEntry entry = partners.get(partner);
			if (entry != null) {
				return new ArrayList<Show>(entry.shows);
			} else {
				return EMPTY_SHOWS;
			}
		}
	}
	
	/**
	 * Returns null for a null show. Otherwise it returns a copy, filtered of deleted categories
	 * unless includeDeleted is set. The show must already be in the shows map, which
	 * ensureShowExists can arrange.
	 */
	public List<Category>getCategories(Show show, boolean includeDeleted) {
		if (show != null) {
			synchronized(shows) {
				if (includeDeleted) {
					return new ArrayList<Category>(shows.get(show).categories);
				} else {
					ArrayList<Category>result = new ArrayList<Category>();
					List<Category>categories = shows.get(show).categories;
					for (int i = 0; i < categories.size(); i++) {
						Category category = categories.get(i);
						if (!category.isDeleted()) {
							result.add(categories.get(i));
						}
					}
					return result;
				}
			}
		} else {
			return null;
		}
	}

	public List<Partner> getPartners() {
		synchronized (partners) {
			return new ArrayList<Partner>(partners.keySet());
		}
	}

	public void addShowListener(ShowListener listener) {
		showListeners.add(listener);
	}
	
	public void removeShowListener(ShowListener listener) {
		showListeners.remove(listener);
	}
	
	public void addCategoryListener(CategoryListener listener) {
		categoryListeners.add(listener);
	}
	
	public void removeCategoryListener(CategoryListener listener) {
		categoryListeners.remove(listener);
	}
	
	public void addPartnerListener(PartnerListener listener) {
		partnerListeners.add(listener);
	}
	
	public void removePartnerListener(PartnerListener listener) {
		partnerListeners.remove(listener);
	}
	
	/**
	 * Watcher callback for the model's own container; every object is a Partner. Each partner's
	 * entry is removed and released, then firePartnerRemoved notifies the listeners.
	 */
	public void objectsRemoved(List<DataObject>objects) {
		for (int i = 0; i < objects.size(); i++) {
			Partner partner = (Partner)objects.get(i);
			synchronized (partners) {
				DatabaseWatcher.getInstance().release(partners.remove(partner));
			}
			firePartnerRemoved(partner);
		}
	}

	/**
	 * Stores an empty entry first; firePartnerAdded then replaces it with a new entry whose shows
	 * have been loaded.
	 */
	public void objectsAdded(List<DataObject>objects) {
		for (int i = 0; i < objects.size(); i++) {
			Partner partner = (Partner)objects.get(i);
			synchronized (partners) {
				partners.put(partner, new PartnerEntry(partner));
			}
			firePartnerAdded(partner);
		}
	}

	/**
	 * Searches the keys for the equal partner so the instance already held in the map is updated
	 * in place; HashMap offers no direct way to fetch its stored key.
	 */
	public void objectsChanged(List<DataObject>objects) {
		for (int i = 0; i < objects.size(); i++) {
			Partner partner = (Partner)objects.get(i);
			synchronized (partners) {
				Set<Partner>set = partners.keySet();
				Iterator<Partner>iterator = set.iterator();
				while (iterator.hasNext()) {
					Partner p = iterator.next();
					if (partner.equals(p)) {
						p.update(partner);
						break;
					}
				}
			}
			firePartnerChanged(partner);
		}
	}
	
	/**
	 * Categories are loaded before the entry is stored, so a database failure leaves the show out
	 * of the shows map. The partner mapping and the listener notifications still go ahead.
	 */
	public void fireShowAdded(Partner partner, Show show) {
		synchronized(shows) {
			ShowEntry showEntry = new ShowEntry(show);
			try {
				loadCategories(show, showEntry);
				shows.put(show, showEntry);
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
		synchronized (showPartnerMap) {
			showPartnerMap.put(show, partner);
		}
		for (int i = 0; i < showListeners.size(); i++) {
			showListeners.get(i).showAdded(partner, show);
		}
	}
	
	public void fireShowChanged(Partner partner, Show show) {
		for (int i = 0; i < showListeners.size(); i++) {
			showListeners.get(i).showChanged(partner, show);
		}
	}
	
	/**
	 * Listeners are notified before the show-to-partner mapping is dropped, so getPartner still
	 * works inside showRemoved.
	 */
	public void fireShowRemoved(Partner partner, Show show) {
		synchronized(shows) {
			DatabaseWatcher.getInstance().release(shows.get(show));
			shows.remove(show);
		}
		for (int i = 0; i < showListeners.size(); i++) {
			showListeners.get(i).showRemoved(partner, show);
		}
		synchronized (showPartnerMap) {
			showPartnerMap.remove(show);
		}
	}
	
	/**
	 * If loading the shows fails, the entry is still stored, with an empty show list.
	 */
	public void firePartnerAdded(Partner partner) {		
		synchronized (partners) {
			PartnerEntry partnerEntry = new PartnerEntry(partner);
			try {
				loadShows(partner, partnerEntry);
			} catch(DatabaseException e) {
				ExceptionHandler.handle(e);
			}
			partners.put(partner, partnerEntry);
		}
		for (int i = 0; i < partnerListeners.size(); i++) {
			partnerListeners.get(i).partnerAdded(partner);
		}
	}
	
	public void firePartnerChanged(Partner partner) {
		for (int i = 0; i < partnerListeners.size(); i++) {
			partnerListeners.get(i).partnerChanged(partner);
		}
	}
	
	/**
	 * remove returns null when objectsRemoved has already taken the entry, hence the check before
	 * release.
	 */
	public void firePartnerRemoved(Partner partner) {
		synchronized (partners) {
			PartnerEntry entry = partners.remove(partner);
			if (entry != null) {
				DatabaseWatcher.getInstance().release(entry);
			}
		}
		for (int i = 0; i < partnerListeners.size(); i++) {
			partnerListeners.get(i).partnerRemoved(partner);
		}
	}
	
	/**
	 * The mapping is recorded before the listeners run, so getShow(category) works inside
	 * categoryAdded.
	 */
	public void fireCategoryAdded(Show show, Category category) {
		synchronized (categoryShowMap) {
			categoryShowMap.put(category, show);
		}
		for (int i = 0; i < categoryListeners.size(); i++) {
			categoryListeners.get(i).categoryAdded(show, category);
		}
	}
	
	public void fireCategoryChanged(Show show, Category category) {
		for (int i = 0; i < categoryListeners.size(); i++) {
			categoryListeners.get(i).categoryChanged(show, category);
		}
	}
	
	public void fireCategoryRemoved(Show show, Category category) {
		synchronized (categoryShowMap) {
			categoryShowMap.remove(category);
		}
		for (int i = 0; i < categoryListeners.size(); i++) {
			categoryListeners.get(i).categoryRemoved(show, category);
		}
	}
	
	public Show getShow(Category category) {
		synchronized (categoryShowMap) {
			return categoryShowMap.get(category);
		}
	}
	
	public Partner getPartner(Show show) {
		synchronized (showPartnerMap) {
			return showPartnerMap.get(show);
		}
	}
	
	/**
	 * Rewrites the stored arguments of each partner's SHOW_SQL query so later reloads use the new
	 * date. Here the end cutoff is always date minus six hours (03:00 gives 21:00 the day before),
	 * whereas loadShows takes the offset from configuration.
	 */
	public void setDate(Date date) {
		this.date = date;
		synchronized (partners) {
			Collection<PartnerEntry>entries = partners.values();
			for (PartnerEntry entry : entries) {
				long pid = entry.partner.getPartnerID();
				DatabaseWatcher.getInstance().getQuery(entry, SHOW_SQL)
						.setArgs(entry.partner.getPartnerID(), new java.sql.Date(Util.getDateOffset(date, Calendar.HOUR_OF_DAY, -6).getTime()), generateDate(pid));
			}
		}
	}

	// The own partner also sees shows whose sale has not started yet
	private Date generateDate(long pid) {
		// The connected partner gets the far-future cutoff, so the sale-start condition passes for
		// all its shows; others get the current time, so only shows with no sale start or one
		// already passed are included.
		if (this.isMyPartner(pid)) {
			return sometimeInTheFuture;
		} else {
			return new Date();
		}
	}

	private boolean isMyPartner(long pid) {
		return pid == Connection.getInstance().getPartner().getPartnerID();
	}
	
	
	/**
	 * Resets the reference date to now, then loads the connected partner's shows and each show's
	 * categories straight into the maps, without firing listeners.
	 */
	@Override
	public void connect() throws Exception {
		this.date = new Date();
		Partner p = Connection.getInstance().getPartner();
		PartnerEntry pe = new PartnerEntry(p);
		loadShows(p, pe);
		partners.put(p, pe);
		for (int j = 0; j < pe.shows.size(); j++) {
			Show s = pe.shows.get(j);
			ShowEntry se = new ShowEntry(s);
			loadCategories(s, se);
			shows.put(s, se);
		}
	}
	
	/**
	 * Loads the categories of a show not yet in the map; a database failure goes to
	 * MainFrame.showError instead of being thrown.
	 */
	public void ensureShowExists(Show show) {
		if (!shows.containsKey(show)) {
			try {
				loadShow(show);
			} catch (DatabaseException e) {
				MainFrame.showError(e);
			}
		}
	}

	/**
	 * Adds only the category entry; the show-to-partner map is left unchanged.
	 */
	private void loadShow(Show show) throws DatabaseException {
		ShowEntry showEntry = new ShowEntry(show);
		loadCategories(show, showEntry);
		shows.put(show, showEntry);
	}

	/**
	 * For a DX customer, categories are selected by the connected partner and the show's arrnr;
	 * otherwise by show id. Both queries treat a null auth_level as 9 and keep rows at or above
	 * the user's authorization level, or exactly 0. With level 5, rows at 9, null or 0 pass and a
	 * row at 3 is excluded.
	 */
	private void loadCategories(Show s, ShowEntry se) throws DatabaseException {
		List<Category>categoryList;
		
		if (s.isDxCustomer()) {
	        categoryList = DataObject.load(Category.class, se, 
	                "select price_id, mva_belop, kode_kjop_web, mva_tekst, mva_sats, deleted, stdprice_id, show_id, text, category_id, rank, price, not_on_web, minimum, mnemonic, ifnull(auth_level, 9) as auth_level, warning, confirmation from ixshow_prices where partner_id = ? and arr_nr_dx = ? and (ifnull(auth_level, 9) >= ? or auth_level = 0) order by rank", 
	                Connection.getInstance().getPartner().getPartnerID(), s.getArrnr(),
	                Connection.getInstance().getAccessToken().getAuthorizationLevel());
		} else {
			categoryList = DataObject.load(Category.class, se, 
	                "select price_id, mva_belop, kode_kjop_web, mva_tekst, mva_sats, deleted, stdprice_id, show_id, text, category_id, rank, price, not_on_web, minimum, mnemonic, ifnull(auth_level, 9) as auth_level, warning, confirmation from ixshow_prices where show_id = ? and (ifnull(auth_level, 9) >= ? or auth_level = 0) order by rank", 
	                s.getShowID(), Connection.getInstance().getAccessToken().getAuthorizationLevel());
		}

		se.setCategories(categoryList);
		for (int j = 0; j < categoryList.size(); j++) {
			Category c = categoryList.get(j);
			// Only DX customers get shortcut keys, in rank order, because the query sorts by rank.
			if (s.isDxCustomer() && j < mnemonics.length) {
				c.setMnemonic(mnemonics[j], true);
			}
			categoryShowMap.put(c, s);
		}
	}
	
	/**
	 * The earliest end date is date shifted by getHoursStopAfterStart, so a configured value of 4
	 * keeps shows ending up to four hours before date. Every loaded show is mapped back to this
	 * partner.
	 */
	private void loadShows(Partner partner, PartnerEntry partnerEntry) throws DatabaseException {
        List<Show> showsList = DataObject.load(Show.class, partnerEntry, SHOW_SQL, partner.getPartnerID(), 
				new java.sql.Date(Util.getDateOffset(date, Calendar.HOUR_OF_DAY, getHoursStopAfterStart()).getTime()),
				generateDate(partner.getPartnerID()));
        partnerEntry.setShows(showsList);
		for (int i = 0; i < showsList.size(); i++) {
			Show s = showsList.get(i);
			synchronized (showPartnerMap) {
				showPartnerMap.put(s, partner);
			}
		}
	}
	
	/**
	 * Returns -6 when the key is missing, otherwise the configured hours negated; a non-numeric
	 * value makes Integer.valueOf throw NumberFormatException.
	 */
	private int getHoursStopAfterStart() {
		String hoursAfterStart = Configuration.getInstance().getValue("stopp_timer_etter_start");
		if (hoursAfterStart == null) {
			return -6;
		} else {
			return 0 - Integer.valueOf(hoursAfterStart).intValue();
		}
	}

	/**
	 * Linear scan over the shows that have a ShowEntry; returns null when none matches.
	 */
	public Show getShow(long showID) {
		Set<Show>shows = this.shows.keySet();
		for (Show show : shows) {
			if (show.getShowID() == showID) {
				return show;
			}
		}
		return null;
	}
	
	/**
	 * The model's own watch is released first so no more partner callbacks arrive while the
	 * entries are released and the maps cleared.
	 */
	@Override
	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		synchronized (partners) {
			Collection<PartnerEntry>entries = partners.values();
			for (PartnerEntry entry : entries) {
				DatabaseWatcher.getInstance().release(entry);
				entry.shows.clear();
			}
			partners.clear();
		}
		synchronized (shows) {
			Collection<ShowEntry> shows = this.shows.values();
			for (ShowEntry showEntry : shows) {
				DatabaseWatcher.getInstance().release(showEntry);
			}
			this.shows.clear();
		}
		synchronized (categoryShowMap) {
			this.categoryShowMap.clear();
		}
		synchronized (this.showPartnerMap) {
			this.showPartnerMap.clear();
		}
	}
	
	/**
	 * Container for one show's categories; watcher callbacks keep the list in sync and forward the
	 * events through the model's fire methods.
	 */
	private class ShowEntry implements DataObjectContainer {

		Show show;
		List<Category>categories = new ArrayList<Category>();
		
		public ShowEntry(Show show) {
			this.show = show;
		}
		
		/**
		 * Appends to the existing list rather than replacing it.
		 */
		public void setCategories(List<Category>categories) {
			this.categories.addAll(categories);
		}
		
		@Override
		public void objectsRemoved(List<DataObject> objects) {
			for (int i = 0; i < objects.size(); i++) {
				Category category = (Category)objects.get(i);
				categories.remove(category);
				fireCategoryRemoved(show, category);
			}
		}

		@Override
		public void objectsAdded(List<DataObject> objects) {
			for (int i = 0; i < objects.size(); i++) {
				Category category = (Category)objects.get(i);
				categories.add(category);
				fireCategoryAdded(show, category);
			}
		}

		/**
		 * A known category that is now deleted is removed; a known live one is updated in place;
		 * an unknown live one is added; an unknown deleted one is ignored.
		 */
		@Override
		public void objectsChanged(List<DataObject> objects) {
			for (int i = 0; i < objects.size(); i++) {
				Category category = (Category)objects.get(i);
				int index = categories.indexOf(category);
				if (index >= 0) {
					if (category.isDeleted()) {
						categories.remove(category);
						fireCategoryRemoved(show, category);
					} else {
						categories.get(index).update(category);
						fireCategoryChanged(show, category);
					}
				} else if (!category.isDeleted()) {
					categories.add(category);
					fireCategoryAdded(show, category);
				}
			}
		}
	}
	
	/**
	 * Container for one partner's shows, receiving the watcher callbacks for the show queries.
	 */
	private class PartnerEntry implements DataObjectContainer {
		Partner partner;
		List<Show>shows = new ArrayList<Show>();
		public PartnerEntry(Partner partner) {
			this.partner = partner;
		}
		
		public void setShows(List<Show>shows) {
			this.shows.addAll(shows);
		}
		
		@Override
		public void objectsRemoved(List<DataObject> objects) {
			for (int i = 0; i < objects.size(); i++) {
				Show show = (Show)objects.get(i);
				shows.remove(show);
				fireShowRemoved(partner, show);
			}
		}

		@Override
		public void objectsAdded(List<DataObject> objects) {
			for (int i = 0; i < objects.size(); i++) {
				Show show = (Show)objects.get(i);
				shows.add(show);
				fireShowAdded(partner, show);
			}
		}

		/**
		 * The held instance is updated when present, but the changed event is fired even for a
		 * show not in the list.
		 */
		@Override
		public void objectsChanged(List<DataObject> objects) {
			for (int i = 0; i < objects.size(); i++) {
				Show show = (Show)objects.get(i);
				int index = shows.indexOf(show);
				if (index >= 0) {
					shows.get(index).update(show);
				}
				fireShowChanged(partner, show);
			}
		}
	}

	@Override
	public String getDescription() {
		return "Intern datamodel";
	}

	/**
	 * Holds the partners lock for the whole pass and reloads each show's categories one after
	 * another.
	 */
	public void reloadCategories() throws DatabaseException {
		synchronized(partners) {
			Collection<PartnerEntry>entries = partners.values();
			for (PartnerEntry entry : entries) {
				for (int i = 0; i < entry.shows.size(); i++) {
					reloadCategories(entry.shows.get(i));
				}
			}
		}
	}

	/**
	 * Matches on price id by scanning the keys of the category-to-show map; returns null when none
	 * matches.
	 */
	public Category getCategory(long categoryID) {
		synchronized (categoryShowMap) {
			Set<Category>categories = categoryShowMap.keySet();
			for (Category category : categories) {
				if (category.getPriceID() == categoryID) {
					return category;
				}
			}
		}
		return null;
	}

	public static boolean isInitialized() {
		return instance != null;
	}
	
	public static void main(String[] args) {
		System.out.println(new GregorianCalendar(3000, 11, 31).getTime());
	}
}
