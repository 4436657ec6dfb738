package com.dx.ebillett.seattool;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.SectionListener;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton cache of the partner's halls, hall versions and sections (loaded on connect) and of the
 * seats, seat groups and graphics of each section (loaded the first time a section is asked for).
 */
public class SectionInternalModel implements ConnectionListener {
	private static SectionInternalModel instance;

	/**
	 * The left joins keep versions that have no sections, and the if() gives those a seat count of
	 * 0 rather than the 1 that count(*) would give for the single null-joined row. Ordering by id
	 * makes the oldest version come first.
	 */
	private static final String VERSJON_SQL = "select salversjon.*, if(Seksjon.id is null, 0, count(*)) as seats from salversjon left join Seksjon on salversjon.id = Seksjon.sal_versjon_id left join Sete on Seksjon.id = Sete.seksjon_id where salversjon.sal_id = ? group by salversjon.id order by salversjon.id";

	private final List<Sal> sals = new ArrayList<Sal>();
	private final Map<Long, Sal> salById = new HashMap<Long, Sal>();
	private final Map<Long, List<SalVersjon>> versjoner = new HashMap<Long, List<SalVersjon>>();
	private final Map<Long, SalVersjon> versjonById = new HashMap<Long, SalVersjon>();
	private final Map<Long, List<Section>> sections = new HashMap<Long, List<Section>>();
	private final Map<Long, Section> sectionById = new HashMap<Long, Section>();

	private final Map<Long, List<Seat>> seats = new HashMap<Long, List<Seat>>();
	private final Map<Long, Seat> seatById = new HashMap<Long, Seat>();
	private final Map<Long, List<SeatGroup>> groups = new HashMap<Long, List<SeatGroup>>();
	private final Map<Long, SeatGroup> groupById = new HashMap<Long, SeatGroup>();
	/**
	 * Maps a group id to the section it was loaded for, so getSeats(SeatGroup) can skip the
	 * database lookup.
	 */
	private final Map<Long, Long> groupSection = new HashMap<Long, Long>();
	private final Map<Long, List<ImageEntry>> images = new HashMap<Long, List<ImageEntry>>();
	/** Version ids asked for and not found, so they are not looked up again. */
	private final java.util.Set<Long> missingVersjoner = new java.util.HashSet<Long>();

	private final List<SectionListener> sectionListeners = new ArrayList<SectionListener>();
	private boolean loaded;

	public static synchronized void initialize() {
		if (instance == null) {
			instance = new SectionInternalModel();
			// The singleton is registered only once, so connect and disconnect reach it exactly
			// once each.
			Connection.getInstance().addConnectionListener(instance);
		}
	}

	public static synchronized SectionInternalModel getInstance() {
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	private SectionInternalModel() {
	}

	@Override
	public void connect() throws Exception {
		load();
	}

	@Override
	public synchronized void disconnect() {
		clear();
	}

	@Override
	public String getDescription() {
		return "Laster saler";
	}

	private void clear() {
		sals.clear();
		salById.clear();
		versjoner.clear();
		versjonById.clear();
		sections.clear();
		sectionById.clear();
		seats.clear();
		seatById.clear();
		groups.clear();
		groupById.clear();
		groupSection.clear();
		images.clear();
		missingVersjoner.clear();
		loaded = false;
	}

	/**
	 * Loads the halls of the logged-in partner with their versions and sections.
	 */
	private synchronized void load() throws DatabaseException {
		// Everything is dropped first, including halls of other partners and all cached seats, so
		// nothing from an earlier load survives.
		clear();
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		List<Sal> list = DataObject.load(Sal.class, "select * from Sal where p_id = ? order by navn", partnerID);
		for (int i = 0; i < list.size(); i++) {
			addSal(list.get(i), true);
		}
		// This is only set after every hall has loaded, so a failed load is retried by the next
		// ensureLoaded.
		loaded = true;
	}

	/**
	 * Halls of other partners (reached through a show or version id) are cached but not listed.
	 */
	private void addSal(Sal sal, boolean listed) throws DatabaseException {
		// A hall already cached stays out of sals even when listed is true, which also keeps sals
		// free of duplicates.
		if (listed && !salById.containsKey(sal.getId())) {
			sals.add(sal);
		}
		salById.put(sal.getId(), sal);
		// Adding a hall again rereads its versions and their sections, replacing the cached lists.
		List<SalVersjon> list = DataObject.load(SalVersjon.class, VERSJON_SQL, sal.getId());
		versjoner.put(sal.getId(), new ArrayList<SalVersjon>(list));
		for (int i = 0; i < list.size(); i++) {
			SalVersjon versjon = list.get(i);
			versjonById.put(versjon.getId(), versjon);
			loadSections(versjon);
		}
	}

	private List<Section> loadSections(SalVersjon versjon) throws DatabaseException {
		List<Section> list = DataObject.load(Section.class, "select * from Seksjon where sal_versjon_id = ? order by id", versjon.getId());
		sections.put(versjon.getId(), new ArrayList<Section>(list));
		for (int i = 0; i < list.size(); i++) {
			sectionById.put(list.get(i).getId(), list.get(i));
		}
		return list;
	}

	private synchronized void ensureLoaded() {
		// When not connected, nothing is read and getters work on whatever is cached, usually
		// nothing.
		if (!loaded && Connection.getInstance().isConnected()) {
			try {
				load();
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	public void addSectionListener(SectionListener listener) {
		// This list has its own lock so reloadSaler can fire events after leaving the model's
		// lock.
		synchronized (sectionListeners) {
			sectionListeners.add(listener);
		}
	}

	// ---- halls and versions

	public synchronized List<Sal> getSals() {
		ensureLoaded();
		return new ArrayList<Sal>(sals);
	}

	public synchronized Sal getSal(long id) {
		ensureLoaded();
		Sal sal = salById.get(id);
		// An unknown hall is read by id and cached unlisted. An id with no row returns null and is
		// queried again on every call.
		if (sal == null) {
			try {
				List<Sal> list = DataObject.load(Sal.class, "select * from Sal where id = ?", id);
				if (list.size() > 0) {
					sal = list.get(0);
					addSal(sal, false);
				}
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
		return sal;
	}

	public synchronized Sal getSal(SalVersjon versjon) {
		if (versjon == null) {
			return null;
		}
		return getSal(versjon.getSalId());
	}

	public synchronized Sal getSal(Show show) {
		return getSal(getSalVersjon(show));
	}

	public synchronized List<SalVersjon> getSalVersjoner(Sal sal) {
		ensureLoaded();
		if (sal == null) {
			return new ArrayList<SalVersjon>();
		}
		List<SalVersjon> list = versjoner.get(sal.getId());
		// getSal reads and caches an uncached hall, which fills versjoner.
		if (list == null && getSal(sal.getId()) != null) {
			list = versjoner.get(sal.getId());
		}
		if (list != null && list.isEmpty()) {
			// A hall gets its first version when it is saved (SalBrowserEditor), maybe after it was cached.
			try {
				// A non-null list means addSal already ran for this hall, so salById has it.
				addSal(salById.get(sal.getId()), false);
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
			list = versjoner.get(sal.getId());
		}
		return list == null ? new ArrayList<SalVersjon>() : new ArrayList<SalVersjon>(list);
	}

	public synchronized boolean containsSalVersjoner(Sal sal) {
		return getSalVersjoner(sal).size() > 0;
	}

	public synchronized SalVersjon getSalVersjon(long id) {
		ensureLoaded();
		SalVersjon versjon = versjonById.get(id);
		if (versjon == null && !missingVersjoner.contains(id)) {
			try {
				// The single sal_id value is read through count. 0 or less is taken as no such
				// version.
				long salID = Database.count("select sal_id from salversjon where id = ?", id);
				if (salID > 0 && !salById.containsKey(salID)) {
					getSal(salID);
				} else if (salID > 0) {
					// The version may have been created after the hall was cached.
					addSal(salById.get(salID), false);
				}
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
			versjon = versjonById.get(id);
			if (versjon == null) {
				// Remembered until the next clear, also when the lookup failed with a database
				// error, so a version made later is not found before a reload.
				missingVersjoner.add(id);
			}
		}
		return versjon;
	}

	public synchronized SalVersjon getSalVersjon(Show show) {
		if (show == null) {
			return null;
		}
		return getSalVersjon(show.getSalID());
	}

	/**
	 * The default version of a hall, which is its first (oldest) version.
	 */
	public synchronized SalVersjon getSalVersjon(Sal sal) {
		return getDefault(sal);
	}

	public synchronized SalVersjon getDefault(Sal sal) {
		List<SalVersjon> list = getSalVersjoner(sal);
		// The first version in id order, or null when the hall has none.
		return list.size() > 0 ? list.get(0) : null;
	}

	public synchronized SalVersjon getDefaultVersionForSal(Sal sal) {
		return getDefault(sal);
	}

	// ---- sections

	public synchronized List<Section> getSections(SalVersjon versjon) {
		ensureLoaded();
		if (versjon == null) {
			return new ArrayList<Section>();
		}
		List<Section> list = sections.get(versjon.getId());
		if (list == null) {
			try {
				list = loadSections(versjon);
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
				return new ArrayList<Section>();
			}
		}
		return new ArrayList<Section>(list);
	}

	public synchronized boolean containsSections(SalVersjon versjon) {
		return getSections(versjon).size() > 0;
	}

	public synchronized Section getSection(long id) {
		ensureLoaded();
		Section section = sectionById.get(id);
		if (section == null) {
			try {
				List<Section> list = DataObject.load(Section.class, "select * from Seksjon where id = ?", id);
				if (list.size() > 0) {
					// Loading the owning version caches its sections, so the instance held in
					// sections is preferred over the row just read. That row is used only when
					// that load did not include it.
					getSalVersjon(list.get(0).getSalVersionID());
					section = sectionById.get(id);
					if (section == null) {
						section = list.get(0);
						sectionById.put(id, section);
					}
				}
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
		return section;
	}

	public synchronized Section getSection(Seat seat) {
		if (seat == null) {
			return null;
		}
		return getSection(seat.getSectionID());
	}

	/**
	 * The section the seats are in, or null when they are spread over more than one section.
	 */
	public synchronized Section getSection(List<Seat> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		// Null for an empty list or when the seats span more than one section.
		long sectionID = list.get(0).getSectionID();
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).getSectionID() != sectionID) {
				return null;
			}
		}
		return getSection(sectionID);
	}

	// ---- seats

	private List<Seat> seatList(long sectionID) {
		List<Seat> list = seats.get(sectionID);
		if (list == null) {
			try {
				// On error the empty list is not cached, so the next call reads again.
				list = loadSeats(sectionID);
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
				list = new ArrayList<Seat>();
			}
		}
		return list;
	}

	private List<Seat> loadSeats(long sectionID) throws DatabaseException {
		List<Seat> list = new ArrayList<Seat>(DataObject.load(Seat.class, "select * from Sete where seksjon_id = ? order by group_id, number, id", sectionID));
		// Ids of the previous seats are removed first so seats deleted in the database drop out of
		// seatById.
		List<Seat> old = seats.put(sectionID, list);
		if (old != null) {
			for (int i = 0; i < old.size(); i++) {
				seatById.remove(old.get(i).getId());
			}
		}
		for (int i = 0; i < list.size(); i++) {
			seatById.put(list.get(i).getId(), list.get(i));
		}
		return list;
	}

	public synchronized List<Seat> getSeats(Section section) {
		if (section == null) {
			return new ArrayList<Seat>();
		}
		return new ArrayList<Seat>(seatList(section.getId()));
	}

	public synchronized List<Seat> getSeats(SalVersjon versjon) {
		List<Seat> list = new ArrayList<Seat>();
		List<Section> sectionList = getSections(versjon);
		for (int i = 0; i < sectionList.size(); i++) {
			list.addAll(seatList(sectionList.get(i).getId()));
		}
		return list;
	}

	public synchronized List<Seat> getSeats(SeatGroup group) {
		List<Seat> list = new ArrayList<Seat>();
		if (group == null) {
			return list;
		}
		Long sectionID = groupSection.get(group.getId());
		if (sectionID == null) {
			try {
				// Looks up the section through any one seat of the group.
				sectionID = (long) Database.count("select seksjon_id from Sete where group_id = ? limit 1", group.getId());
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
				return list;
			}
		}
		List<Seat> all = seatList(sectionID);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getGroupID() == group.getId()) {
				list.add(all.get(i));
			}
		}
		return list;
	}

	public synchronized List<Seat> getSeats(List<Long> ids) {
		List<Seat> list = new ArrayList<Seat>();
		for (int i = 0; i < ids.size(); i++) {
			// Ids without a seat are skipped, so the result may be shorter than ids.
			Seat seat = getSeat(ids.get(i));
			if (seat != null) {
				list.add(seat);
			}
		}
		return list;
	}

	public synchronized Seat getSeat(long id) {
		Seat seat = seatById.get(id);
		if (seat == null) {
			try {
				int sectionID = Database.count("select seksjon_id from Sete where id = ?", id);
				// A section already cached is not reread, so a seat created since then stays null
				// until reloadSeats.
				if (sectionID > 0 && !seats.containsKey((long) sectionID)) {
					loadSeats(sectionID);
				}
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
			seat = seatById.get(id);
		}
		return seat;
	}

	public synchronized void reloadSeats(Section section) throws DatabaseException {
		loadSeats(section.getId());
		// Groups are reread with the seats because a seat's group can change with them.
		loadGroups(section.getId());
		fireSectionChanged(section);
	}

	// ---- groups

	private List<SeatGroup> loadGroups(long sectionID) throws DatabaseException {
		// Only groups with at least one seat in the section come back, ordered by priority and
		// then id.
		List<SeatGroup> list = new ArrayList<SeatGroup>(DataObject.load(SeatGroup.class,
				"select distinct Seatgroup.* from Seatgroup join Sete on Sete.group_id = Seatgroup.id where Sete.seksjon_id = ? order by Seatgroup.priority, Seatgroup.id", sectionID));
		groups.put(sectionID, list);
		for (int i = 0; i < list.size(); i++) {
			groupById.put(list.get(i).getId(), list.get(i));
			groupSection.put(list.get(i).getId(), sectionID);
		}
		return list;
	}

	private List<SeatGroup> groupList(long sectionID) {
		List<SeatGroup> list = groups.get(sectionID);
		if (list == null) {
			try {
				list = loadGroups(sectionID);
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
				list = new ArrayList<SeatGroup>();
			}
		}
		return list;
	}

	public synchronized List<SeatGroup> getGroups(Section section) {
		if (section == null) {
			return new ArrayList<SeatGroup>();
		}
		return new ArrayList<SeatGroup>(groupList(section.getId()));
	}

	public synchronized void reloadGroups(Section section) throws DatabaseException {
		loadGroups(section.getId());
	}

	public synchronized SeatGroup getGroup(Seat seat) {
		// A group id of 0 or less means the seat has no group.
		if (seat == null || seat.getGroupID() <= 0) {
			return null;
		}
		SeatGroup group = groupById.get(seat.getGroupID());
		if (group == null) {
			groupList(seat.getSectionID());
			group = groupById.get(seat.getGroupID());
			if (group == null) {
				try {
					// The group can still be missing when it was created after the section's
					// groups were cached, so the groups are read again.
					loadGroups(seat.getSectionID());
				} catch (DatabaseException e) {
					ExceptionHandler.handle(e);
				}
				group = groupById.get(seat.getGroupID());
			}
		}
		return group;
	}

	public synchronized SeatGroup getSeatGroup(Seat seat) {
		return getGroup(seat);
	}

	/**
	 * True when the seats are exactly all the seats of one group.
	 */
	public synchronized boolean isGroup(List<Seat> list) {
		if (list == null || list.size() == 0) {
			return false;
		}
		SeatGroup group = getGroup(list.get(0));
		if (group == null) {
			return false;
		}
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).getGroupID() != group.getId()) {
				return false;
			}
		}
		// All seats share the first seat's group, and the counts match the group's full size.
		return getSeats(group).size() == list.size();
	}

	// ---- graphics

	public synchronized List<ImageEntry> getImages(Section section) {
		if (section == null) {
			return new ArrayList<ImageEntry>();
		}
		List<ImageEntry> list = images.get(section.getId());
		if (list == null) {
			try {
				list = new ArrayList<ImageEntry>(DataObject.load(ImageEntry.class, "select * from sete_grafikk where section_id = ?", section.getId()));
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
				return new ArrayList<ImageEntry>();
			}
			// Cached only after a successful read, so a failed read is retried.
			images.put(section.getId(), list);
		}
		return new ArrayList<ImageEntry>(list);
	}

	/**
	 * Forgets the cached graphics of the section, so the next getImages reads them again.
	 */
	public synchronized void reloadImages(Section section) {
		images.remove(section.getId());
		fireSectionChanged(section);
	}

	// ---- descriptions

	public List<String> buildDescriptions(List<Seat> list) {
		return buildDescriptions(list, false);
	}

	/**
	 * One description a seat group, e.g. "Rad 3: 5-8", in the order the groups are met. The section
	 * is put in front when the hall version has more than one section, or always when
	 * withSection is true. Seats without a group are described as "Sete 12".
	 */
	public synchronized List<String> buildDescriptions(List<Seat> list, boolean withSection) {
		List<String> descriptions = new ArrayList<String>();
		if (list == null) {
			return descriptions;
		}
		// Keeps the order in which groups are first met.
		LinkedHashMap<String, List<Integer>> byGroup = new LinkedHashMap<String, List<Integer>>();
		for (int i = 0; i < list.size(); i++) {
			Seat seat = list.get(i);
			Section section = getSection(seat);
			String prefix = "";
			if (section != null) {
				SalVersjon versjon = getSalVersjon(section.getSalVersionID());
				if (withSection || getSections(versjon).size() > 1) {
					prefix = section.getDescription() + ", ";
				}
			}
			SeatGroup group = getGroup(seat);
			// The prefix is part of the key, so groups of the same name in different sections stay
			// apart.
			String key = prefix + (group != null ? group.getName() : seat.getDescription());
			List<Integer> numbers = byGroup.get(key);
			if (numbers == null) {
				numbers = new ArrayList<Integer>();
				byGroup.put(key, numbers);
			}
			numbers.add(seat.getNumber());
		}
		for (Map.Entry<String, List<Integer>> entry : byGroup.entrySet()) {
			// A key "Rad 3" with numbers 8, 5, 6, 7 gives "Rad 3: 5-8".
			descriptions.add(entry.getKey() + ": " + ranges(entry.getValue()));
		}
		return descriptions;
	}

	/**
	 * 3,4,5,8 gives "3-5 og 8".
	 */
	private static String ranges(List<Integer> numbers) {
		Collections.sort(numbers, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return a.compareTo(b);
			}
		});
		StringBuilder buf = new StringBuilder();
		int i = 0;
		while (i < numbers.size()) {
			int start = numbers.get(i);
			int end = start;
			// Duplicates fold into the current run: 3, 3, 4 gives "3-4".
			while (i + 1 < numbers.size() && numbers.get(i + 1) <= end + 1) {
				end = numbers.get(++i);
			}
			if (buf.length() > 0) {
				buf.append(" og ");
			}
			buf.append(start == end ? String.valueOf(start) : start + "-" + end);
			// Steps past the last number of the run just written.
			i++;
		}
		return buf.toString();
	}

	// ---- reloading

	/**
	 * Reads halls, versions and sections again and tells the section listeners which sections came
	 * and went. Cached seats of sections that still exist are kept.
	 */
	public void reloadSaler() throws DatabaseException {
		Map<Long, List<Section>> before;
		Map<Long, SalVersjon> beforeVersjoner;
		// The snapshot and reload happen under the lock. Listeners are called only after it is
		// released.
		synchronized (this) {
			before = new HashMap<Long, List<Section>>(sections);
			beforeVersjoner = new HashMap<Long, SalVersjon>(versjonById);
			// Seats and groups are copied before load() clears them and are put back only for
			// sections that still exist.
			Map<Long, List<Seat>> keptSeats = new HashMap<Long, List<Seat>>(seats);
			Map<Long, List<SeatGroup>> keptGroups = new HashMap<Long, List<SeatGroup>>(groups);
			load();
			for (Long id : keptSeats.keySet()) {
				if (sectionById.containsKey(id)) {
					seats.put(id, keptSeats.get(id));
					for (Seat seat : keptSeats.get(id)) {
						seatById.put(seat.getId(), seat);
					}
				}
			}
			for (Long id : keptGroups.keySet()) {
				if (sectionById.containsKey(id)) {
					groups.put(id, keptGroups.get(id));
					for (SeatGroup group : keptGroups.get(id)) {
						groupById.put(group.getId(), group);
						groupSection.put(group.getId(), id);
					}
				}
			}
		}
		for (Long versjonID : before.keySet()) {
			List<Section> now = sections.get(versjonID);
			// The version comes from the snapshot because a removed section's version may be gone
			// from versjonById.
			SalVersjon versjon = beforeVersjoner.get(versjonID);
			for (Section section : before.get(versjonID)) {
				// Sections are compared with equals via contains.
				if (now == null || !now.contains(section)) {
					fireSectionRemoved(versjon, section);
				}
			}
		}
		for (Long versjonID : sections.keySet()) {
			List<Section> old = before.get(versjonID);
			for (Section section : sections.get(versjonID)) {
				if (old == null || !old.contains(section)) {
					fireSectionAdded(versjonById.get(versjonID), section);
				}
			}
		}
	}

	private List<SectionListener> listeners() {
		synchronized (sectionListeners) {
			// Firing works on a copy, so a listener may add listeners during an event.
			return new ArrayList<SectionListener>(sectionListeners);
		}
	}

	private void fireSectionAdded(SalVersjon versjon, Section section) {
		for (SectionListener listener : listeners()) {
			listener.sectionAdded(versjon, section);
		}
	}

	private void fireSectionRemoved(SalVersjon versjon, Section section) {
		for (SectionListener listener : listeners()) {
			listener.sectionRemoved(versjon, section);
		}
	}

	private void fireSectionChanged(Section section) {
		// The version is null when it is not cached.
		SalVersjon versjon = versjonById.get(section.getSalVersionID());
		for (SectionListener listener : listeners()) {
			listener.sectionChanged(versjon, section);
		}
	}
}
