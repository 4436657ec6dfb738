package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.RegistrationDialog;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.ToglePrintAction;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.model.Supplier;
import com.dx.mail.Mail;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The basket of the sale in progress, shared by both sales clients: one row per show and category,
 * with the seats locked for it (numbered seats) or just a count. Also the table model of
 * ShoppingBasketGUI.
 */
public class ShoppingBasket extends AbstractTableModel implements ConnectionListener {
	/**
	 * Created on first use and kept for the life of the client.
	 */
	private static ShoppingBasket instance;

	private final ArrayList<Entry> entries = new ArrayList<Entry>();
	private final ArrayList<ShoppingBasketListener> basketListeners = new ArrayList<ShoppingBasketListener>();
	private final ArrayList<TransactionListener> transactionListeners = new ArrayList<TransactionListener>();
	/**
	 * Row indexes into entries, as set by the GUI. They may point past the end after rows go, so
	 * every use goes through getEntry.
	 */
	private int[] selectedRows = new int[0];
	private Reservation reservation;
	private Kunde customer;
	private boolean sendEmail;
	/**
	 * Counts lock and release calls in progress, so nested or overlapping calls keep it above zero
	 * until the last one ends. Volatile so the GUI thread reads the current value.
	 */
	private volatile int locking;

	/**
	 * The last completed sale, kept so rollbackLastTransaction can take it back.
	 */
	private SaleTransaction lastTransaction;
	private List<TicketVar> lastTickets = new ArrayList<TicketVar>();
	private List<Show> lastTransactionShows = new ArrayList<Show>();
	private Map<Show, List<Seat>> lastSeats = new HashMap<Show, List<Seat>>();
	private int lastTotal;

	private static final String[] COLUMNS = { "Dato", "Forestilling", "Kl", "Kategori", "Plass", "Antall", "Pris", "Sum" };
	private final DateFormat dateFormat = new SimpleDateFormat("dd.MM");
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private ShoppingBasket() {
		// Registered here so that logging out, through disconnect, frees the basket's seats.
		Connection.getInstance().addConnectionListener(this);
	}

	public static synchronized ShoppingBasket getInstance() {
		if (instance == null) {
			instance = new ShoppingBasket();
		}
		return instance;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * True when the show still has antall free places (total minus sold and reserved).
	 */
	public static boolean verifyAntall(Show show, int antall) throws DatabaseException {
		// These shows use the show's cached free count. Otherwise the server count is read.
		// Example: 100 for sale, 60 sold and 15 reserved leaves 25, so asking for 30 gives false.
		if (show.isDxCustomer() || show.getSaleID() <= 0) {
			return show.getLedig() >= antall;
		}
		int ledig = Database.count("select totalt_antall_for_salg - solgt_antall - reservert_antall from ixshow_sale where fsa_id = ?", show.getSaleID());
		return ledig >= antall;
	}

	// ---------------------------------------------------------------- rows

	/**
	 * One basket row: a show and category with a count, and for numbered seats the locked seats.
	 * Rows of a loaded reservation carry the reservation and its detail rows.
	 */
	public static class Entry {
		public Show show;
		public Category category;
		/**
		 * For rows of picked seats this equals the seat count. A loaded reservation row may hold
		 * more tickets than seats when a seat is not found.
		 */
		int antall;
		List<Seat> seats = new ArrayList<Seat>();
		Reservation reservation;
		List<ReservationDetail> details = new ArrayList<ReservationDetail>();
		/**
		 * Rows not included are left out of the total, the sale and the reservation.
		 */
		boolean included = true;
		boolean reserved;
		/**
		 * Set while the show list has focus: the row's seats are drawn as free, not as selected.
		 */
		boolean hidden;
		private String name;
		private String phone;
		private String email;
		private Supplier supplier;

		Entry(Show show, Category category, int antall) {
			this.show = show;
			this.category = category;
			this.antall = antall;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public Supplier getSupplier() {
			return supplier;
		}

		public void setSupplier(Supplier supplier) {
			this.supplier = supplier;
		}

		public Reservation getReservation() {
			return reservation;
		}

		public int getAntall() {
			return antall;
		}

		public boolean hasSeats() {
			return seats.size() > 0;
		}
	}

	@Override
	public int getRowCount() {
		// entries is guarded by its own monitor because rows change off the event thread while the
		// table reads them.
		synchronized (entries) {
			return entries.size();
		}
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Entry entry = getEntry(rowIndex);
		if (entry == null) {
			return null;
		}
		switch (columnIndex) {
			case 0:
				return entry.show.getDato() != null ? dateFormat.format(entry.show.getDato()) : "";
			case 1:
				return entry.show.getTittel();
			case 2:
				return entry.show.getTidspunkt() != null ? timeFormat.format(entry.show.getTidspunkt()) : "";
			case 3:
				return entry.category.getTekst();
			case 4:
				// Column 4 shows the seat place. For a reserved row without seats it shows
				// "Reservert".
				return entry.hasSeats() ? getSeatLocation(entry.show, entry.seats) : (entry.reserved ? "Reservert" : "");
			case 5:
				return entry.antall;
			case 6:
				return entry.category.getPrice();
			default:
				// Column 7 is the row sum: a price of 150 with 3 tickets gives 450.
				return entry.category.getPrice() * entry.antall;
		}
	}

	public Entry getEntry(int row) {
		synchronized (entries) {
			return row >= 0 && row < entries.size() ? entries.get(row) : null;
		}
	}

	public Show getShow(int row) {
		// The row must exist: getEntry returns null outside the range.
		return getEntry(row).show;
	}

	public Category getCategory(int row) {
		return getEntry(row).category;
	}

	public int getAntall(int row) {
		Entry entry = getEntry(row);
		return entry == null ? 0 : entry.antall;
	}

	/**
	 * Tickets of this category in the basket, over all rows.
	 */
	public int getAntall(Category category) {
		int antall = 0;
		synchronized (entries) {
			for (Entry entry : entries) {
				// Counts every row of the category, whether included or not.
				if (entry.category.equals(category)) {
					antall += entry.antall;
				}
			}
		}
		return antall;
	}

	/**
	 * Sum of the row (price times count).
	 */
	public float getPrice(int row) {
		Entry entry = getEntry(row);
		return entry == null ? 0 : entry.category.getPrice() * entry.antall;
	}

	public float getTotalAmount() {
		float total = 0;
		synchronized (entries) {
			for (Entry entry : entries) {
				// Only included rows count: with rows of 450 and 200 where the second is left out,
				// the total is 450.
				if (entry.included) {
					total += entry.category.getPrice() * entry.antall;
				}
			}
		}
		return total;
	}

	public boolean isReserved(int row) {
		return getEntry(row).reserved;
	}

	public boolean isIncluded(int row) {
		return getEntry(row).included;
	}

	public boolean hasSeats(int row) {
		Entry entry = getEntry(row);
		return entry != null && entry.hasSeats();
	}

	public boolean hasIncludedEntries() {
		synchronized (entries) {
			for (Entry entry : entries) {
				if (entry.included && entry.antall > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * No row below its category minimum and no show with more tickets than places left.
	 */
	public boolean isValid() {
		Map<Show, Integer> perShow = new HashMap<Show, Integer>();
		synchronized (entries) {
			for (Entry entry : entries) {
				if (!entry.included) {
					continue;
				}
				// The minimum applies to the category over all its rows. With a minimum of 10,
				// rows of 4 and 6 pass.
				if (entry.antall > 0 && getAntall(entry.category) < entry.category.getMinimum()) {
					return false;
				}
				// Seated and reserved rows already hold their places, so only free-standing counts
				// are checked against the show's cached free places.
				if (!entry.reserved && !entry.hasSeats()) {
					Integer n = perShow.get(entry.show);
					perShow.put(entry.show, (n == null ? 0 : n) + entry.antall);
				}
			}
		}
		for (Map.Entry<Show, Integer> e : perShow.entrySet()) {
			if (e.getValue() > e.getKey().getLedig()) {
				return false;
			}
		}
		return true;
	}

	public boolean canReservate() {
		synchronized (entries) {
			for (Entry entry : entries) {
				// Rows already reserved never block. Every other included row's show must take
				// reservations.
				if (entry.included && !entry.reserved && !entry.show.isReservations()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * False while seats are being locked or released for the basket.
	 */
	public boolean isSeatsLocked() {
		return locking == 0;
	}

	public List<Show> getShows() {
		ArrayList<Show> shows = new ArrayList<Show>();
		synchronized (entries) {
			for (Entry entry : entries) {
				// Each show appears once, in the order of its first row.
				if (!shows.contains(entry.show)) {
					shows.add(entry.show);
				}
			}
		}
		return shows;
	}

	public boolean isSameShow(int[] rows) {
		Show show = null;
		for (int row : rows) {
			Entry entry = getEntry(row);
			// An empty array counts as one show.
			if (entry == null || (show != null && !show.equals(entry.show))) {
				return false;
			}
			show = entry.show;
		}
		return true;
	}

	public boolean isSameCategory(int[] rows) {
		Category category = null;
		for (int row : rows) {
			Entry entry = getEntry(row);
			if (entry == null || (category != null && !category.equals(entry.category))) {
				return false;
			}
			category = entry.category;
		}
		return true;
	}

	public boolean isSameSection(int[] rows) {
		Section section = null;
		for (int row : rows) {
			Entry entry = getEntry(row);
			// A row without seats fails, so unnumbered rows never share a section.
			if (entry == null || !entry.hasSeats()) {
				return false;
			}
			Section s = SectionInternalModel.getInstance().getSection(entry.seats);
			if (s == null || (section != null && !section.equals(s))) {
				return false;
			}
			section = s;
		}
		return true;
	}

	// ---------------------------------------------------------------- selection (set by the GUI)

	public void setSelectedRows(int[] rows) {
		// Read before the selection changes, so the previously selected show's seats are redrawn
		// out of their selected look.
		Show show = getSelectedShow();
		this.selectedRows = rows == null ? new int[0] : rows;
		// Only the basket's listeners are told (refreshing the table would clear the selection): the
		// show's basket seats are redrawn, then the selected seats.
		fireShoppingBasketChanged(show, getAllSaleSeats(show), false);
		fireShoppingBasketChanged(getSelectedShow(), getSelectedSeats(), false);
	}

	/**
	 * The show of the first selected row, or null.
	 */
	public Show getSelectedShow() {
		// The first index that still points to a row wins; stale indexes are skipped.
		for (int row : selectedRows) {
			Entry entry = getEntry(row);
			if (entry != null) {
				return entry.show;
			}
		}
		return null;
	}

	private List<Seat> getSelectedSeats() {
		ArrayList<Seat> seats = new ArrayList<Seat>();
		for (int row : selectedRows) {
			Entry entry = getEntry(row);
			if (entry != null) {
				seats.addAll(entry.seats);
			}
		}
		return seats;
	}

	public boolean isSelected(Show show, Seat seat) {
		for (int row : selectedRows) {
			Entry entry = getEntry(row);
			if (entry != null && !entry.hidden && entry.show.equals(show) && entry.seats.contains(seat)) {
				return true;
			}
		}
		return false;
	}

	public boolean isUnderSale(Show show, Seat seat) {
		synchronized (entries) {
			for (Entry entry : entries) {
				if (entry.show.equals(show) && entry.seats.contains(seat)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Seats of the selected rows while those rows are hidden (the show list has focus and the seats
	 * are shown free, ready to be placed again).
	 */
	public boolean isOnTheMove(Show show, Seat seat) {
		for (int row : selectedRows) {
			Entry entry = getEntry(row);
			if (entry != null && entry.hidden && entry.show.equals(show) && entry.seats.contains(seat)) {
				return true;
			}
		}
		return false;
	}

	public void hideSelectedRows() {
		for (int row : selectedRows) {
			Entry entry = getEntry(row);
			if (entry != null) {
				entry.hidden = true;
			}
		}
	}

	/**
	 * Rows hidden while the show list had focus are shown as taken again.
	 */
	public void showHiddenRows() {
		boolean changed = false;
		synchronized (entries) {
			for (Entry entry : entries) {
				// True when at least one row was hidden, so listeners are told only on a real
				// change.
				changed |= entry.hidden;
				entry.hidden = false;
			}
		}
		if (changed) {
			fireShoppingBasketChanged(getSelectedShow(), null);
		}
	}

	public List<Seat> getAllSaleSeats(Show show) {
		ArrayList<Seat> seats = new ArrayList<Seat>();
		synchronized (entries) {
			for (Entry entry : entries) {
				if (entry.show.equals(show)) {
					seats.addAll(entry.seats);
				}
			}
		}
		return seats;
	}

	/**
	 * The basket's seats for the show among the given ones; with null, all its seats.
	 */
	public List<Seat> getActiveSeats(Show show, List<Seat> seats) {
		List<Seat> all = getAllSaleSeats(show);
		// A null list means all of the show's seats.
		if (seats == null) {
			return all;
		}
		ArrayList<Seat> active = new ArrayList<Seat>();
		for (Seat seat : seats) {
			if (all.contains(seat)) {
				active.add(seat);
			}
		}
		return active;
	}

	/**
	 * Readable place of the seats, e.g. "Rad 5: 3, 4, 5"; empty without seats.
	 */
	public String getSeatLocation(Show show, List<Seat> seats) {
		if (show == null || seats == null || seats.size() == 0) {
			return "";
		}
		try {
			List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(seats);
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < descriptions.size(); i++) {
				if (i > 0) {
					buf.append("; ");
				}
				buf.append(descriptions.get(i));
			}
			return buf.toString();
		} catch (RuntimeException e) {
			return seats.size() + " seter";
		}
	}

	public Reservation getReservation() {
		return reservation;
	}

	public void setCustomer(Kunde customer) {
		this.customer = customer;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	public SaleTransaction getLastTransaction() {
		return lastTransaction;
	}

	public List<Show> getLastTransactionShows() {
		return lastTransactionShows;
	}

	// ---------------------------------------------------------------- listeners

	public void addShoppingBasketListener(ShoppingBasketListener listener) {
		synchronized (basketListeners) {
			basketListeners.add(listener);
		}
	}

	public void removeShoppingBasketListener(ShoppingBasketListener listener) {
		synchronized (basketListeners) {
			basketListeners.remove(listener);
		}
	}

	public void addTransactionListener(TransactionListener listener) {
		synchronized (transactionListeners) {
			transactionListeners.add(listener);
		}
	}

	/**
	 * Table and basket listeners are told on the event thread.
	 */
	private void fireShoppingBasketChanged(final Show show, List<Seat> changed) {
		fireShoppingBasketChanged(show, changed, true);
	}

	private void fireShoppingBasketChanged(final Show show, List<Seat> changed, final boolean table) {
		// Listeners walk the seat list, so a change without seats passes an empty one.
		final List<Seat> seats = changed != null ? changed : new ArrayList<Seat>();
		Runnable r = new Runnable() {
			public void run() {
				if (table) {
					fireTableDataChanged();
				}
				// The list is copied under the lock so a listener can add or remove listeners
				// during the call. The lock is also not held while listeners run.
				ArrayList<ShoppingBasketListener> copy;
				synchronized (basketListeners) {
					copy = new ArrayList<ShoppingBasketListener>(basketListeners);
				}
				for (ShoppingBasketListener listener : copy) {
					listener.shoppingBasketChanged(show, seats);
				}
			}
		};
		// On the event thread the listeners run at once, before the caller goes on; otherwise they
		// are queued.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	private void fireTransactionCompleted(final int total) {
		// Always queued, even on the event thread, so listeners run after the current event is
		// done.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ArrayList<TransactionListener> copy;
				synchronized (transactionListeners) {
					copy = new ArrayList<TransactionListener>(transactionListeners);
				}
				for (TransactionListener listener : copy) {
					listener.transactionCompleted(total);
				}
			}
		});
	}

	private void fireTransactionRolledBack() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ArrayList<TransactionListener> copy;
				synchronized (transactionListeners) {
					copy = new ArrayList<TransactionListener>(transactionListeners);
				}
				for (TransactionListener listener : copy) {
					listener.transactionRolledBack();
				}
			}
		});
	}

	// ---------------------------------------------------------------- unnumbered tickets

	/**
	 * Sets (replace) or adds to the count of the category's row for unnumbered tickets; 0 removes
	 * the row. Numbered-seat shows get seats locked for the new tickets.
	 */
	public void update(Category category, int antall, boolean replace) throws Exception {
		Show show = InternalModel.getInstance().getShow(category);
		if (show == null) {
			throw new Exception("Finner ikke forestillingen til kategorien " + category.getTekst());
		}
		// For numbered shows the change in count becomes seats locked or freed. Example: with 4
		// tickets, adding 2 locks 2 more seats in a new row; replacing with 1 frees 3.
		if (show.hasSeats()) {
			int current = getAntall(category);
			int wanted = replace ? antall : current + antall;
			if (wanted > current) {
				addSeats(show, category, wanted - current);
			} else if (wanted < current) {
				removeSeats(show, category, current - wanted);
			}
			return;
		}
		Entry entry = null;
		synchronized (entries) {
			for (Entry e : entries) {
				// Only the first unreserved row of the category without seats is changed. Split
				// rows stay as they are.
				if (e.category.equals(category) && !e.reserved && !e.hasSeats()) {
					entry = e;
					break;
				}
			}
			// Example: a row of 3 with -5 added gives -2, and the row is removed.
			int newAntall = replace ? antall : (entry != null ? entry.antall : 0) + antall;
			if (newAntall <= 0) {
				if (entry != null) {
					entries.remove(entry);
				}
			} else if (entry == null) {
				entry = new Entry(show, category, newAntall);
				entries.add(entry);
			} else {
				entry.antall = newAntall;
			}
		}
		// TransactionManager gets the count over all such rows of the category, not just this row.
		TransactionManager.getInstance().setAntall(show, category, getUnseatedAntall(category));
		fireShoppingBasketChanged(show, null);
	}

	/**
	 * Adds antall tickets of the category (seats are picked and locked for numbered shows).
	 */
	public void update(Category category, int antall) throws Exception {
		update(category, antall, false);
	}

	/**
	 * Adds antall tickets of the show's first category.
	 */
	public void update(Show show, int antall) throws Exception {
		Category category = getDefaultCategory(show);
		if (category == null) {
			throw new Exception("Ingen kategorier for " + show.getTittel());
		}
		update(category, antall, false);
	}

	private int getUnseatedAntall(Category category) {
		int antall = 0;
		synchronized (entries) {
			for (Entry entry : entries) {
				if (entry.category.equals(category) && !entry.hasSeats() && !entry.reserved) {
					antall += entry.antall;
				}
			}
		}
		return antall;
	}

	private Category getDefaultCategory(Show show) {
		List<Category> categories = InternalModel.getInstance().getCategories(show, false);
		if (categories == null || categories.size() == 0) {
			return null;
		}
		// A copy is sorted so the model's own list keeps its order. The first category in
		// Category's natural order is used.
		ArrayList<Category> sorted = new ArrayList<Category>(categories);
		Collections.sort(sorted);
		return sorted.get(0);
	}

	// ---------------------------------------------------------------- numbered seats

	/**
	 * Picks antall free seats next to the basket's seats for the show and locks them.
	 */
	private void addSeats(Show show, Category category, int antall) throws Exception {
		// Raised before picking, so the basket reports busy for the whole pick and lock. The
		// finally block lowers it on any exception.
		locking++;
		try {
			SalModel.getInstance().select(show);
			List<Seat> orig = getAllSaleSeats(show);
			// The basket's current seats for the show are passed so the new seats are picked with
			// them in view.
			List<Seat> seats = SalModel.getInstance().tryToSelect(show, antall, orig, new ArrayList<Seat>());
			if (seats == null || seats.size() < antall) {
				throw new Exception("Ikke nok ledige seter sammen for " + show.getTittel());
			}
			// When the lock fails nothing is added, and the picked seats are not kept.
			if (!SeatTransaction.lockSeats(seats, show.getShowID(), SeatStatus.LOCKED, null)) {
				throw new Exception("Kunne ikke låse seter, prøv igjen.");
			}
			synchronized (entries) {
				// Each batch gets its own row, so one category can have several seated rows.
				Entry entry = new Entry(show, category, seats.size());
				entry.seats.addAll(seats);
				entries.add(entry);
			}
			fireShoppingBasketChanged(show, seats);
		} finally {
			locking--;
		}
	}

	private void removeSeats(Show show, Category category, int antall) throws Exception {
		ArrayList<Seat> toRelease = new ArrayList<Seat>();
		synchronized (entries) {
			// Runs from the end, so the latest rows and seats are given back first, and remove(i)
			// does not shift rows still to be visited.
			for (int i = entries.size() - 1; i >= 0 && antall > 0; i--) {
				Entry entry = entries.get(i);
				if (!entry.category.equals(category) || entry.reserved) {
					continue;
				}
				// One ticket per freed seat: a row of 5 seats asked to give up 3 keeps 2.
				while (antall > 0 && entry.seats.size() > 0) {
					toRelease.add(entry.seats.remove(entry.seats.size() - 1));
					entry.antall--;
					antall--;
				}
				if (entry.antall <= 0) {
					entries.remove(i);
				}
			}
		}
		// The release runs after the entries lock is dropped, so the database call does not hold
		// the basket.
		releaseSeats(show, toRelease);
		fireShoppingBasketChanged(show, toRelease);
	}

	private void releaseSeats(Show show, List<Seat> seats) throws Exception {
		// With nothing to free, the lock counter stays untouched.
		if (seats.size() == 0) {
			return;
		}
		locking++;
		try {
			SeatTransaction.unlockSeats(seats, show.getShowID(), null, false);
		} finally {
			locking--;
		}
	}

	/**
	 * Seats picked in the hall view: the free ones are locked and added with the show's first
	 * category; seats already in the basket are taken out again.
	 */
	public void update(Show show, List<Seat> seats) {
		try {
			ArrayList<Seat> added = new ArrayList<Seat>();
			ArrayList<Seat> removed = new ArrayList<Seat>();
			List<Seat> inBasket = getAllSaleSeats(show);
			for (Seat seat : seats) {
				// A click toggles: basket seats go out, available seats come in, and seats taken
				// elsewhere are ignored.
				if (inBasket.contains(seat)) {
					removed.add(seat);
				} else if (SalModel.getInstance().getStatus(show, seat) == SeatStatus.AVAILABLE) {
					added.add(seat);
				}
			}
			if (removed.size() > 0) {
				synchronized (entries) {
					// Runs backwards so remove(i) skips no row. removeAll is true only for rows
					// that held one of the seats, and their count becomes the seats left.
					for (int i = entries.size() - 1; i >= 0; i--) {
						Entry entry = entries.get(i);
						if (entry.show.equals(show) && entry.seats.removeAll(removed)) {
							entry.antall = entry.seats.size();
							if (entry.antall == 0) {
								entries.remove(i);
							}
						}
					}
				}
				releaseSeats(show, removed);
			}
			if (added.size() > 0) {
				Category category = getDefaultCategory(show);
				if (category == null) {
					throw new Exception("Ingen kategorier for " + show.getTittel());
				}
				// Here the counter covers the lock call only.
				locking++;
				try {
					if (!SeatTransaction.lockSeats(added, show.getShowID(), SeatStatus.LOCKED, null)) {
						throw new Exception("Kunne ikke låse seter, prøv igjen.");
					}
				} finally {
					locking--;
				}
				// The row is added only after the lock succeeded.
				synchronized (entries) {
					Entry entry = new Entry(show, category, added.size());
					entry.seats.addAll(added);
					entries.add(entry);
				}
			}
			ArrayList<Seat> changed = new ArrayList<Seat>(added);
			changed.addAll(removed);
			// Listeners get both added and removed seats to redraw.
			fireShoppingBasketChanged(show, changed);
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
	}

	/**
	 * Moves the seats of the selected rows (or, with none selected, all the show's seats) one step
	 * with the arrow keys. Returns true when the key was an arrow key.
	 */
	public boolean move(KeyEvent e, Show show) {
		SectionModel.Orientation orientation;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT: orientation = SectionModel.Orientation.LEFT; break;
			case KeyEvent.VK_RIGHT: orientation = SectionModel.Orientation.RIGHT; break;
			case KeyEvent.VK_UP: orientation = SectionModel.Orientation.UP; break;
			case KeyEvent.VK_DOWN: orientation = SectionModel.Orientation.DOWN; break;
			default: return false;
		}
		// The selected rows of this show, or all of its rows when none of them is selected.
		List<Entry> moving = getMovingEntries(show, true);
		for (Entry entry : moving) {
			if (!entry.hasSeats()) {
				continue;
			}
			try {
				Section section = SectionInternalModel.getInstance().getSection(entry.seats);
				SectionModel model = section != null ? SalModel.getInstance().getModel(section) : null;
				if (model == null) {
					continue;
				}
				// replaceSeats drops a result that is null or of a different size.
				List<Seat> moved = model.move(entry.seats, orientation);
				replaceSeats(entry, moved);
			} catch (Exception ex) {
				GuiUtil.showError(ex);
			}
		}
		// True even when no seat moved, since the key was an arrow key.
		return true;
	}

	/**
	 * Places the seats (of the selected rows, or all with moveAll) in another section.
	 */
	public void moveToSection(Section section, Show show, boolean moveAll) {
		SectionModel model = SalModel.getInstance().getModel(section);
		if (model == null) {
			return;
		}
		// With moveAll every row of the show moves, whatever is selected.
		for (Entry entry : getMovingEntries(show, !moveAll)) {
			if (!entry.hasSeats()) {
				continue;
			}
			try {
				// getAllSaleSeats builds a new list, so removing from it leaves the rows
				// untouched.
				List<Seat> others = getAllSaleSeats(show);
				others.removeAll(entry.seats);
				List<Seat> moved = model.tryToSelect(entry.seats.size(), null, new ArrayList<Seat>(others));
				replaceSeats(entry, moved);
			} catch (Exception ex) {
				GuiUtil.showError(ex);
			}
		}
	}

	private List<Entry> getMovingEntries(Show show, boolean selectedOnly) {
		ArrayList<Entry> moving = new ArrayList<Entry>();
		for (int row : selectedRows) {
			Entry entry = getEntry(row);
			if (entry != null && entry.show.equals(show)) {
				moving.add(entry);
			}
		}
		// An empty selection, or selectedOnly false, falls back to all rows of the show.
		if (moving.size() == 0 || !selectedOnly) {
			moving.clear();
			synchronized (entries) {
				for (Entry entry : entries) {
					if (entry.show.equals(show)) {
						moving.add(entry);
					}
				}
			}
		}
		return moving;
	}

	/**
	 * Locks the new seats and frees the old ones no longer used; the row keeps its old seats when
	 * the new ones cannot be locked.
	 */
	private void replaceSeats(Entry entry, List<Seat> moved) throws Exception {
		// A move that cannot place every seat leaves the row as it was.
		if (moved == null || moved.size() != entry.seats.size()) {
			return;
		}
		// Only the difference is locked and freed. Seats 5, 6, 7 moved right to 6, 7, 8 lock 8 and
		// free 5, and 6 and 7 stay locked.
		ArrayList<Seat> toLock = new ArrayList<Seat>(moved);
		toLock.removeAll(entry.seats);
		ArrayList<Seat> toRelease = new ArrayList<Seat>(entry.seats);
		toRelease.removeAll(moved);
		locking++;
		try {
			// New seats are locked first, so the old ones are still held if the lock fails.
			if (!SeatTransaction.lockSeats(toLock, entry.show.getShowID(), SeatStatus.LOCKED, null)) {
				return;
			}
			SeatTransaction.unlockSeats(toRelease, entry.show.getShowID(), null, false);
		} finally {
			locking--;
		}
		// The row gets its new seats only after both calls went through.
		entry.seats.clear();
		entry.seats.addAll(moved);
		ArrayList<Seat> changed = new ArrayList<Seat>(toLock);
		changed.addAll(toRelease);
		fireShoppingBasketChanged(entry.show, changed);
	}

	// ---------------------------------------------------------------- row editing

	/**
	 * Gives all basket rows of the show the category (the selected rows, if any belong to it).
	 */
	public void changeCategory(Show show, Category category) {
		if (show == null) {
			return;
		}
		for (Entry entry : getMovingEntries(show, true)) {
			setCategory(entry, category);
		}
		fireShoppingBasketChanged(show, null);
	}

	public void changeCategory(int row, Category category) {
		Entry entry = getEntry(row);
		if (entry == null) {
			return;
		}
		setCategory(entry, category);
		fireShoppingBasketChanged(entry.show, entry.seats);
	}

	private void setCategory(Entry entry, Category category) {
		// A category of another show is ignored.
		if (!entry.show.getShowID().equals(category.getShowID())) {
			return;
		}
		Category old = entry.category;
		entry.category = category;
		// Only rows without seats or reservation are counted by TransactionManager, so both the
		// old and the new category counts are set again.
		if (!entry.hasSeats() && !entry.reserved) {
			TransactionManager.getInstance().setAntall(entry.show, old, getUnseatedAntall(old));
			TransactionManager.getInstance().setAntall(entry.show, category, getUnseatedAntall(category));
		}
	}

	/**
	 * Splits the selected row into rows of one ticket each.
	 */
	public void breakSelectedRow() {
		breakSelectedRow(1);
	}

	/**
	 * Splits the selected row into rows of antall tickets (the last may be smaller).
	 */
	public void breakSelectedRow(int antall) {
		if (selectedRows.length == 0 || antall <= 0) {
			return;
		}
		int row = selectedRows[0];
		synchronized (entries) {
			Entry entry = getEntry(row);
			// A row at or below the part size stays whole. Example: 7 tickets in parts of 3 give
			// rows of 3, 3 and 1.
			if (entry == null || entry.antall <= antall) {
				return;
			}
			ArrayList<Entry> parts = new ArrayList<Entry>();
			int left = entry.antall;
			int seatIndex = 0;
			while (left > 0) {
				int n = Math.min(antall, left);
				Entry part = new Entry(entry.show, entry.category, n);
				part.reservation = entry.reservation;
				part.reserved = entry.reserved;
				part.included = entry.included;
				if (entry.hasSeats()) {
					// Seat and detail slices follow ticket order. With fewer seats than tickets
					// the last parts get shorter or empty slices, and the min calls keep subList
					// within range.
					part.seats.addAll(entry.seats.subList(seatIndex, Math.min(seatIndex + n, entry.seats.size())));
				}
				if (entry.details.size() > 0) {
					part.details.addAll(entry.details.subList(Math.min(seatIndex, entry.details.size()), Math.min(seatIndex + n, entry.details.size())));
				}
				seatIndex += n;
				left -= n;
				parts.add(part);
			}
			// The parts take the row's place, so later rows move down.
			entries.remove(row);
			entries.addAll(row, parts);
		}
		// The row now holds the first part, which has the same show.
		fireShoppingBasketChanged(getShow(row), null);
	}

	/**
	 * Joins the rows (same category) into the first of them.
	 */
	public void join(int[] rows) {
		if (rows == null || rows.length < 2 || !isSameCategory(rows)) {
			return;
		}
		synchronized (entries) {
			// rows[0] is the target. Other rows of another show or another reservation state stay
			// as they are.
			Entry first = getEntry(rows[0]);
			ArrayList<Entry> others = new ArrayList<Entry>();
			for (int i = 1; i < rows.length; i++) {
				Entry entry = getEntry(rows[i]);
				if (entry.show.equals(first.show) && entry.reserved == first.reserved) {
					others.add(entry);
				}
			}
			for (Entry entry : others) {
				first.antall += entry.antall;
				first.seats.addAll(entry.seats);
				first.details.addAll(entry.details);
				// Removed by object, so shifting indexes do not matter.
				entries.remove(entry);
			}
		}
		// Cleared because the old indexes no longer point to the same rows.
		selectedRows = new int[0];
		fireShoppingBasketChanged(null, null);
	}

	/**
	 * Removes the selected rows and frees their seats.
	 */
	public void deleteRows(int[] rows) {
		ArrayList<Entry> removed = new ArrayList<Entry>();
		synchronized (entries) {
			// Rows are collected first and removed by object, so deleting several rows does not
			// shift the later indexes.
			for (int row : rows) {
				Entry entry = getEntry(row);
				if (entry != null) {
					removed.add(entry);
				}
			}
			entries.removeAll(removed);
		}
		selectedRows = new int[0];
		release(removed);
	}

	public void deleteAllRows() {
		deleteAllRows(true);
	}

	/**
	 * Empties the basket: locked seats are freed and a loaded reservation is let go. The current
	 * count transaction is reset (notify tells TransactionManager's listeners).
	 */
	public void deleteAllRows(boolean notify) {
		ArrayList<Entry> removed;
		synchronized (entries) {
			removed = new ArrayList<Entry>(entries);
			entries.clear();
		}
		selectedRows = new int[0];
		// Reservation and customer go with the rows.
		reservation = null;
		customer = null;
		release(removed);
		// With notify, TransactionManager's listeners are told of the reset. Without it, it is
		// only cleared.
		if (notify) {
			TransactionManager.getInstance().transactionReset();
		} else {
			TransactionManager.getInstance().clear();
		}
	}

	private void release(List<Entry> removed) {
		Map<Show, List<Seat>> seatsByShow = new LinkedHashMap<Show, List<Seat>>();
		for (Entry entry : removed) {
			// Seats of reserved rows stay reserved to their reservation. Only locked seats are
			// freed.
			if (entry.hasSeats() && !entry.reserved) {
				List<Seat> seats = seatsByShow.get(entry.show);
				if (seats == null) {
					seats = new ArrayList<Seat>();
					seatsByShow.put(entry.show, seats);
				}
				seats.addAll(entry.seats);
			} else if (!entry.hasSeats() && !entry.reserved) {
				// The row has already left entries, so the count set is what remains for the
				// category.
				TransactionManager.getInstance().setAntall(entry.show, entry.category, getUnseatedAntall(entry.category));
			}
		}
		// Each show's seats are freed in one call, and a failure for one show does not stop the
		// others.
		for (Map.Entry<Show, List<Seat>> e : seatsByShow.entrySet()) {
			try {
				releaseSeats(e.getKey(), e.getValue());
			} catch (Exception ex) {
				GuiUtil.showError(ex);
			}
		}
		// The first removed row's show is redrawn, or null when nothing was removed.
		fireShoppingBasketChanged(removed.size() > 0 ? removed.get(0).show : null, null);
	}

	// ---------------------------------------------------------------- reservations

	/**
	 * Fills the basket with the open rows of the reservation (seats stay reserved to it).
	 */
	public void loadReservation(Reservation reservation) throws DatabaseException {
		List<ReservationDetail> details = DataObject.load(ReservationDetail.class,
				"select * from reservasjon_detaljer where reservasjon_id = ? and brukt is null and deleted is null and not dropped and not cleared order by show_id, price_id",
				reservation.getId());
		// Checked before the basket is emptied, so a reservation with no open tickets leaves the
		// basket as it was.
		if (details.size() == 0) {
			throw new DatabaseException("Reservasjonen har ingen åpne billetter");
		}
		// False: TransactionManager is cleared without telling its listeners.
		deleteAllRows(false);
		this.reservation = reservation;
		Map<String, Entry> rows = new LinkedHashMap<String, Entry>();
		for (ReservationDetail detail : details) {
			Show show = InternalModel.getInstance().getShow(detail.getShowID());
			Category category = InternalModel.getInstance().getCategory(detail.getCategoryID());
			// A detail for a show or category the model lacks ends the load after the basket was
			// emptied. No rows are added.
			if (show == null || category == null) {
				throw new DatabaseException("Reservasjonen gjelder en forestilling som ikke er tilgjengelig");
			}
			// One row per show and category, kept in the query's order by LinkedHashMap.
			String key = detail.getShowID() + "/" + detail.getCategoryID();
			Entry entry = rows.get(key);
			if (entry == null) {
				entry = new Entry(show, category, 0);
				entry.reservation = reservation;
				entry.reserved = true;
				rows.put(key, entry);
			}
			entry.antall++;
			entry.details.add(detail);
			// A seat id of 0 is a ticket without a seat. An unknown seat id adds no seat, so the
			// row can have more tickets than seats.
			if (detail.getSeatID() > 0) {
				Seat seat = SectionInternalModel.getInstance().getSeat(detail.getSeatID());
				if (seat != null) {
					entry.seats.add(seat);
				}
			}
		}
		synchronized (entries) {
			entries.addAll(rows.values());
		}
		fireShoppingBasketChanged(null, null);
	}

	/**
	 * Reserves the included, not yet reserved rows on the reservation: a detail row per ticket,
	 * seats marked reserved, reserved counts raised.
	 */
	public void reserve(Reservation reservation) throws Exception {
		ArrayList<Entry> toReserve = new ArrayList<Entry>();
		synchronized (entries) {
			for (Entry entry : entries) {
				if (entry.included && !entry.reserved) {
					toReserve.add(entry);
				}
			}
		}
		for (Entry entry : toReserve) {
			for (int i = 0; i < entry.antall; i++) {
				// The first tickets get the row's seats in order, and the rest get seat id 0.
				long seatID = i < entry.seats.size() ? entry.seats.get(i).getId() : 0L;
				ReservationDetail detail = DataObject.create(ReservationDetail.class, entry.show.getShowID(), Long.valueOf(entry.category.getPriceID()), Long.valueOf(seatID), Long.valueOf(reservation.getId()));
				entry.details.add(detail);
			}
			if (entry.hasSeats()) {
				SeatTransaction.lockSeats(entry.seats, entry.show.getShowID(), SeatStatus.RESERVED, null, SeatStatus.LOCKED, SeatStatus.AVAILABLE);
			}
			// The show's reserved count rises by the row's tickets.
			entry.show.updateReservertAntall(entry.antall);
			// Reserved rows are left out of the free-place check and keep their seats when rows
			// are released.
			entry.reserved = true;
			entry.reservation = reservation;
		}
		this.reservation = reservation;
		fireShoppingBasketChanged(null, null);
	}

	/**
	 * After a reservation: the reserved rows leave the basket (without freeing their seats) and
	 * all rows count as included again.
	 */
	public void resetIncluded() {
		synchronized (entries) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				Entry entry = entries.get(i);
				// Removed without release, so their seats stay reserved.
				if (entry.reserved) {
					entries.remove(i);
				} else {
					entry.included = true;
				}
			}
		}
		reservation = null;
		selectedRows = new int[0];
		TransactionManager.getInstance().clear();
		fireShoppingBasketChanged(null, null);
	}

	// ---------------------------------------------------------------- sale

	/**
	 * Sells the included rows: takes the payment, writes a ticket per place, marks seats sold and
	 * reservation rows used, prints (unless printing is switched off) and empties the basket.
	 */
	public void doTransaction() throws Exception {
		ArrayList<Entry> toSell = new ArrayList<Entry>();
		synchronized (entries) {
			for (Entry entry : entries) {
				// Rows with no tickets are left out.
				if (entry.included && entry.antall > 0) {
					toSell.add(entry);
				}
			}
		}
		if (toSell.size() == 0) {
			return;
		}
		if (!isValid()) {
			throw new Exception("Handlekurven er ikke gyldig: sjekk ledige plasser og minimum antall");
		}
		// Unreserved, unnumbered tickets must still have room.
		Map<Show, Integer> perShow = new LinkedHashMap<Show, Integer>();
		int count = 0;
		double amount = 0;
		for (Entry entry : toSell) {
			count += entry.antall;
			amount += entry.category.getPrice() * entry.antall;
			if (!entry.reserved && !entry.hasSeats()) {
				Integer n = perShow.get(entry.show);
				perShow.put(entry.show, (n == null ? 0 : n) + entry.antall);
			}
		}
		// After isValid's cached check, the count is read again where the server has one.
		for (Map.Entry<Show, Integer> e : perShow.entrySet()) {
			if (!verifyAntall(e.getKey(), e.getValue())) {
				throw new Exception(String.format("Det er ikke nok ledige igjen p\u00e5 %s, tell solgt/reserverte", e.getKey().getTittel()));
			}
		}
		List<Entry> registrations = getRegistrations(toSell);
		// The dialog fills in one person per ticket. Cancelling stops before any payment.
		if (registrations != null && !new RegistrationDialog(registrations).display()) {
			return;
		}

		// Null means no payment was taken. Nothing has been written yet.
		SaleTransaction transaction = PaymentManager.getInstance().createTransaction(amount, count);
		if (transaction == null) {
			return;
		}
		AccessToken token = Connection.getInstance().getAccessToken();
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		long cashRegister = CashRegisterManager.getInstance().getCashRegisterNumber();
		ArrayList<TicketVar> tickets = new ArrayList<TicketVar>();
		Map<Show, Integer> sold = new LinkedHashMap<Show, Integer>();
		Map<Show, List<Seat>> soldSeats = new LinkedHashMap<Show, List<Seat>>();
		ArrayList<ReservationDetail> usedDetails = new ArrayList<ReservationDetail>();
		try {
			// One purchase line per price id over all rows. Counts of rows with the same price are
			// added up.
			Map<Long, PurchaseItem> items = new HashMap<Long, PurchaseItem>();
			int registrationIndex = 0;
			for (Entry entry : toSell) {
				PurchaseItem item = items.get(entry.category.getPriceID());
				if (item == null) {
					item = DataObject.create(PurchaseItem.class);
					item.setShowID(entry.show.getShowID());
					item.setCount(0);
					item.setText(entry.category.getTekst());
					// Stored in hundredths: a price of 149.5 becomes 14950.
					item.setItemPriceInt(Math.round(entry.category.getPrice() * 100));
					item.setPurchaseID(transaction.getPurchase().getId());
					item.setPriceCategoryID(entry.category.getStandardPriceID());
					items.put(entry.category.getPriceID(), item);
				}
				item.setCount(item.getCount() + entry.antall);
				for (int i = 0; i < entry.antall; i++) {
					// Tickets beyond the row's seats are sold without a seat.
					Seat seat = i < entry.seats.size() ? entry.seats.get(i) : null;
					TicketVar ticket = new TicketVar(entry.show, entry.category, token.getUserID(), seat);
					if (seat != null) {
						SeatGroup group = SectionInternalModel.getInstance().getSeatGroup(seat);
						ticket.setRow(group != null ? group.getName() : null);
					}
					ticket.setTransactionID(transaction.getID());
					ticket.create(partnerID, token.getLocationPos());
					// Listed right after create, so undo deletes it if a later step fails.
					tickets.add(ticket);
					ticket.setPurchaseItemID(item.getID());
					ticket.setCashRegisterNumber(cashRegister);
					if (customer != null) {
						ticket.setKundeID(customer.getId());
					}
					// Person rows were built in toSell's order. The index moves on only while the
					// show matches, so each person goes to one ticket.
					if (registrations != null && registrationIndex < registrations.size() && registrations.get(registrationIndex).show.equals(entry.show)) {
						Entry person = registrations.get(registrationIndex++);
						ticket.setName(person.getName());
						ticket.setPhone(person.getPhone());
						ticket.setEmail(person.getEmail());
						if (person.getSupplier() != null) {
							ticket.setSupplierID(person.getSupplier().getId());
						}
					}
					ticket.save();
				}
				if (entry.reserved) {
					for (ReservationDetail detail : entry.details) {
						detail.setUsed(new Date());
						detail.save();
						usedDetails.add(detail);
					}
					entry.show.updateReservertAntall(-entry.details.size());
				}
				if (entry.hasSeats()) {
					List<Seat> seats = soldSeats.get(entry.show);
					if (seats == null) {
						seats = new ArrayList<Seat>();
						soldSeats.put(entry.show, seats);
					}
					seats.addAll(entry.seats);
				}
				Integer n = sold.get(entry.show);
				sold.put(entry.show, (n == null ? 0 : n) + entry.antall);
			}
			for (PurchaseItem item : items.values()) {
				item.save();
			}
			for (Map.Entry<Show, List<Seat>> e : soldSeats.entrySet()) {
				// Seats are marked sold only after all tickets are saved.
				SeatTransaction.lockSeats(e.getValue(), e.getKey().getShowID(), SeatStatus.SOLD, null, SeatStatus.LOCKED, SeatStatus.RESERVED, SeatStatus.AVAILABLE);
			}
			for (Map.Entry<Show, Integer> e : sold.entrySet()) {
				e.getKey().updateSolgtAntall(e.getValue());
			}
			// Checked after the counts were raised. The throw leads to undo, which lowers them
			// again.
			for (Show show : sold.keySet()) {
				if (show.isOversold()) {
					throw new DatabaseException(show.getTittel() + " har blitt oversolgt");
				}
			}
		} catch (Exception e) {
			// The basket is unchanged, so the sale can be tried again.
			undo(transaction, tickets, sold, soldSeats, usedDetails);
			throw e;
		}

		lastTransaction = transaction;
		lastTickets = tickets;
		lastTransactionShows = new ArrayList<Show>(sold.keySet());
		lastSeats = soldSeats;
		// Rounded to whole units for the listeners: 299.6 becomes 300.
		lastTotal = (int) Math.round(amount);
		// Read before the customer is cleared below.
		Kunde mailTo = sendEmail ? customer : null;

		synchronized (entries) {
			entries.removeAll(toSell);
		}
		selectedRows = new int[0];
		// The reservation is kept while some of its rows are still in the basket.
		if (reservation != null && !hasReservedRows()) {
			reservation = null;
		}
		customer = null;
		TransactionManager.getInstance().getCurrentTransaction().getTickets().addAll(tickets);
		TransactionManager.getInstance().transactionCompleted();
		fireShoppingBasketChanged(null, null);
		fireTransactionCompleted(lastTotal);
		Logger.log(Logger.LogType.DEBUG, "Salg gjennomført: " + tickets.size() + " billetter, " + amount);
		// the show list shows the new sold counts at once
		if (InternalModel.isInitialized()) {
			try {
				InternalModel.getInstance().reloadShows(lastTransactionShows);
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}

		if (mailTo != null) {
			mailTickets(mailTo, tickets);
		}
		// Printing comes after the sale is stored. A print failure throws, but the sale stands.
		if (isPrinting()) {
			try {
				PrinterManager.getInstance().getPrinter().print(tickets);
				for (TicketVar ticket : tickets) {
					ticket.updateTimesPrinted();
					ticket.save();
				}
			} catch (PrintException e) {
				throw new Exception("Salget er registrert, men utskrift feilet: " + PrinterManager.getInstance().createErrorMessage(e), e);
			} catch (IOException e) {
				throw new Exception("Salget er registrert, men utskrift feilet: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * "Send billetter på epost": the sold tickets go to the customer's address through the app
	 * server's mail service.
	 */
	private void mailTickets(Kunde kunde, List<TicketVar> tickets) {
		try {
			StringBuilder text = new StringBuilder();
			for (TicketVar ticket : tickets) {
				text.append(String.format("Billett %d: %s %s kl %s, %s%s, kr %.2f\n", ticket.getBillettID(), ticket.getShow(),
						new SimpleDateFormat("dd.MM.yyyy").format(ticket.getDato()), timeFormat.format(ticket.getStart()), ticket.getKategori(),
						ticket.isSeatTicket() ? ", " + ticket.getRow() + " sete " + ticket.getSeat() : "", ticket.getPrice()));
			}
			RemoteHttpProxy.getInstance(MailSender.class).sendMail(new Mail(kunde.getEmail(), "Billetter", text.toString()));
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
	}

	private boolean hasReservedRows() {
		synchronized (entries) {
			for (Entry entry : entries) {
				if (entry.reserved) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isPrinting() {
		return GenericAction.loadAction(ToglePrintAction.class).isSelected();
	}

	/**
	 * One row per ticket for the shows that register participants, or null when none does.
	 */
	private List<Entry> getRegistrations(List<Entry> toSell) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		for (Entry entry : toSell) {
			if (entry.show.hasRegistration()) {
				for (int i = 0; i < entry.antall; i++) {
					// One ticket per person row. Rows follow toSell's order so doTransaction can
					// pair them with tickets.
					Entry person = new Entry(entry.show, entry.category, 1);
					person.reservation = entry.reservation;
					list.add(person);
				}
			}
		}
		return list.size() > 0 ? list : null;
	}

	/**
	 * Takes back a failed sale: tickets deleted, counts, seats and reservation rows restored, the
	 * payment refunded.
	 */
	private void undo(SaleTransaction transaction, List<TicketVar> tickets, Map<Show, Integer> sold, Map<Show, List<Seat>> soldSeats,
			List<ReservationDetail> usedDetails) {
		// Each ticket is deleted on its own, so one failure does not keep the rest.
		for (TicketVar ticket : tickets) {
			try {
				ticket.delete();
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}
		try {
			for (ReservationDetail detail : usedDetails) {
				detail.setUsed(null);
				detail.save();
			}
			for (Map.Entry<Show, List<Seat>> e : soldSeats.entrySet()) {
				SeatTransaction.lockSeats(e.getValue(), e.getKey().getShowID(), SeatStatus.LOCKED, null, SeatStatus.SOLD);
			}
			for (Map.Entry<Show, Integer> e : sold.entrySet()) {
				e.getKey().updateSolgtAntall(-e.getValue());
			}
			if (transaction.getPurchase() != null) {
				Database.execute("delete from purchase_item where purchase_id = ?", transaction.getPurchase().getId());
			}
			PaymentManager.getInstance().refundTransaction(transaction, tickets.size());
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
	}

	/**
	 * Undoes the last completed sale: its tickets are deleted, sold counts lowered, seats freed
	 * and the payment refunded.
	 */
	public void rollbackLastTransaction() throws Exception {
		if (lastTransaction == null) {
			throw new Exception("Ingen siste transaksjon");
		}
		// All tickets are checked before anything is deleted, so a used or annulled one stops the
		// rollback with nothing changed.
		for (TicketVar ticket : lastTickets) {
			List<TicketVar> current = DataObject.load(TicketVar.class, TicketVar.SQL + " and ixshow_tickets.id = ?", ticket.getID());
			if (current.size() > 0 && (current.get(0).isUsed() || current.get(0).isAnnulled())) {
				throw new Exception("Billett " + current.get(0).getBillettID() + " er allerede brukt eller annullert");
			}
		}
		Map<Show, Integer> sold = new LinkedHashMap<Show, Integer>();
		for (TicketVar ticket : lastTickets) {
			ticket.delete();
			for (Show show : lastTransactionShows) {
				if (show.getShowID() == ticket.getShowID()) {
					Integer n = sold.get(show);
					sold.put(show, (n == null ? 0 : n) + ticket.getAntall());
				}
			}
		}
		for (Map.Entry<Show, Integer> e : sold.entrySet()) {
			e.getKey().updateSolgtAntall(-e.getValue());
		}
		for (Map.Entry<Show, List<Seat>> e : lastSeats.entrySet()) {
			// The seats are freed outright, since they are no longer in the basket.
			SeatTransaction.unlockSeats(e.getValue(), e.getKey().getShowID(), null, false);
		}
		if (lastTransaction.getPurchase() != null) {
			Database.execute("delete from purchase_item where purchase_id = ?", lastTransaction.getPurchase().getId());
		}
		PaymentManager.getInstance().refundTransaction(lastTransaction, lastTickets.size());
		// Cleared so the same sale cannot be rolled back twice.
		lastTransaction = null;
		lastTickets = new ArrayList<TicketVar>();
		lastSeats = new HashMap<Show, List<Seat>>();
		TransactionManager.getInstance().lastTransactionRolledBack();
		fireTransactionRolledBack();
	}

	/**
	 * Prints unsold-seat tickets for the basket's seats, show by show.
	 */
	public void printEmpty() throws Exception {
		for (Show show : getShows()) {
			List<Seat> seats = getAllSaleSeats(show);
			if (seats.size() == 0) {
				continue;
			}
			List<NotSoldSeatPrintable> all = DataObject.load(NotSoldSeatPrintable.class, NotSoldSeatPrintable.sql, show.getShowID(),
					com.dx.ebillett.models.SoldSeat.mapStatus(SeatStatus.LOCKED));
			ArrayList<NotSoldSeatPrintable> toPrint = new ArrayList<NotSoldSeatPrintable>();
			for (NotSoldSeatPrintable printable : all) {
				for (Seat seat : seats) {
					// Keeps only the locked-seat printables that belong to the basket's seats.
					if (seat.getId() == printable.getSeatID()) {
						toPrint.add(printable);
						break;
					}
				}
			}
			PrinterManager.getInstance().getPrinter().print(toPrint);
		}
	}

	// ---------------------------------------------------------------- connection

	public void connect() throws Exception {
	}

	/**
	 * Logging out frees the basket's seats.
	 */
	public void disconnect() {
		// The basket is emptied without telling TransactionManager's listeners.
		if (getRowCount() > 0) {
			deleteAllRows(false);
		}
		lastTransaction = null;
		lastTickets = new ArrayList<TicketVar>();
	}

	public String getDescription() {
		return null;
	}
}
