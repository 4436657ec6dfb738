/*
 * Shows a modal dialog listing the reservations for one show in a ReservationTable, filtered by
 * four checkboxes: not collected, collected, deleted and expired. The constructor builds the
 * widgets and starts a loader thread that queries the reservations, hands them to the table,
 * applies the filter and then calls display(). The dialog registers itself as the table model's
 * filter, so matches() forwards each row and the current checkbox states to the table. The Hent,
 * Slett and Endre buttons act on the selected row through table methods. DetailPanel is an HTML
 * view that groups each reservation's lines into Entry summaries giving category, count and seat
 * range.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.SelectDateDialog;
import com.dx.gui.StripedViewport;
import com.dx.gui.TableSearchFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is both the listener for every checkbox and button and the row filter for the table
 * model.
 */
public class ViewReservationsDialog extends JDialog implements ActionListener, TableSearchFilter {

    /**
     * Set once in the constructor; the loader query, DetailPanel.loadDetails and buildDescription
     * all read it.
     */
    private Show show;

	/**
	 * Filter states are read live by matches() and DetailPanel's accept methods; only "Ikke
	 * hentet" starts ticked, so the first view shows reservations not yet collected.
	 */
	private JCheckBox chkHentet;
    private JCheckBox chkOverdue;
	private JCheckBox chkIkkeHentet;
    private JCheckBox chkDeleted;

	private ReservationTable table;

	/**
	 * These three buttons start disabled; only the selection listener below turns them on.
	 */
	private JButton btnHent = new JButton("Hent");
	private JButton btnSlett = new JButton("Slett");
	private JButton btnEndre = new JButton("Endre");
	
	/**
	 * Returns before any data is loaded; the loader thread started at the end makes the dialog
	 * visible once the table is filled.
	 */
	public ViewReservationsDialog(Show show) throws HeadlessException {
		super(MainFrame.getMainFrame(), "Reservasjoner", true);
		
		this.show = show;
		
		GuiUtil.enableEscape(this);
		
		Container content = getContentPane();
		
		content.setLayout(new BorderLayout());

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton btnLukk = new JButton("Lukk");
		
		table = new ReservationTable(this);
		((SearchAndSortTableModel) table.getModel()).addFilter(this);

		JScrollPane scrollPane = new JScrollPane();

        scrollPane.setOpaque(true);
        scrollPane.setBackground(Color.white);
        
		scrollPane.setViewport(new StripedViewport(table));

	    content.add(scrollPane, BorderLayout.CENTER);
	    
	    btnLukk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	    
	    pnlButtons.add(btnLukk);
	    
	    content.add(pnlButtons, BorderLayout.SOUTH);

	    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Buttons are updated only after the selection has settled, not during a drag.
				if (!e.getValueIsAdjusting()) {
					boolean enabled = table.isActionsEnabled();
					// Hent also needs an initialised basket that holds no reservation yet, so the
					// basket never holds more than one reservation.
					btnHent.setEnabled(enabled && ShoppingBasket.isInitialized() && ShoppingBasket.getInstance().getReservation() == null);
					btnSlett.setEnabled(enabled);
					btnEndre.setEnabled(enabled);
				}
			}
		});

        JPanel pnlFilters = new JPanel(new FlowLayout(FlowLayout.LEFT));
		chkHentet = new JCheckBox("Hentet");
		chkIkkeHentet = new JCheckBox("Ikke hentet", true);
        chkDeleted = new JCheckBox("Slettet");
        chkOverdue = new JCheckBox("Utgått");

        // Checkbox events reach the final else branch of actionPerformed, which re-runs the
        // filtering.
        chkHentet.addActionListener(this);
		chkIkkeHentet.addActionListener(this);
        chkOverdue.addActionListener(this);
        chkDeleted.addActionListener(this);
		btnHent.addActionListener(this);
		btnSlett.addActionListener(this);
		btnEndre.addActionListener(this);
		
		btnHent.setEnabled(false);
		btnSlett.setEnabled(false);
		btnEndre.setEnabled(false);
		
		pnlFilters.add(chkIkkeHentet);
		pnlFilters.add(chkHentet);
        pnlFilters.add(chkDeleted);
        pnlFilters.add(chkOverdue);
        pnlFilters.add(new JLabel("Søk kunde:"));
        pnlFilters.add(btnHent);
		pnlFilters.add(btnSlett);
		pnlFilters.add(btnEndre);
			
		content.add(pnlFilters, BorderLayout.NORTH);

        // Loading runs off the event thread while the loading page is shown; the dialog is
        // displayed only after the data is set.
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Laster reservasjoner");
                    // The join yields one row per detail line, and distinct folds them back to one
                    // reservation: a reservation with three lines for this show gives three joined
                    // rows but one result.
                    List<Reservation> reservations = DataObject.load(Reservation.class, "select distinct reservasjon.* from reservasjon, reservasjon_detaljer where reservasjon_detaljer.show_id = ? and reservasjon.id = reservasjon_detaljer.reservasjon_id", show.getShowID());
                    table.setData(show, reservations);

                    // Filtering must follow setData so that the default checkbox state is applied
                    // before the dialog appears.
                    table.updateFiltering();
                    display();

                } catch (Exception e) {
                    MainFrame.showError(e);
                } finally {
                    // The loading page is closed in finally, so it also disappears when the query
                    // or setData fails.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
	}

	/**
	 * Fixed 845x480 size, centred before being shown.
	 */
	public void display() {
		setSize(845, 480);
		GuiUtil.center(this);
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			// Any exception from the branches, including DatabaseException from Endre, is reported
			// through MainFrame.showError.
			if (e.getSource() == btnHent) {
				table.loadSelectedReservation();
				// After the reservation is loaded into the basket the dialog closes.
				dispose();
			} else if (e.getSource() == btnEndre) {
                changeSelectedReservation();
			} else if (e.getSource() == btnSlett) {
				// Deletion happens only after a Yes; it runs inside a RunnableDialog showing a
				// progress message.
				if (JOptionPane.showConfirmDialog(ViewReservationsDialog.this, "Vil du slette reservasjonen?", "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					new RunnableDialog("Sletter reservasjon", "Sletter reservasjon", new RunnableTask() {
						@Override
						public void run() {
							try {
								// The reference number is read before deleting so the activity log
								// can name it.
								int refNr = table.getSelectedReservation();
								table.deleteSelectedReservation();
								ActivityLog.getInstance().add("Slettet reservasjon: " + refNr);
								
								// Shows and the seating model for this show are reloaded so other
								// views reflect the deletion.
								InternalModel.getInstance().reloadShows();
								SalModel.getInstance().reload(show);
								
								// Re-filtering is posted to the Swing event thread through
								// invokeLater.
								SwingUtilities.invokeLater(new Runnable() {
									
									@Override
									public void run() {
										table.updateFiltering();
									}
								});								
							} catch (Exception e) {
								MainFrame.showError(e);
							}
						}
					}, true);
				}
			} else {
                // Reached by the four checkboxes; any toggle re-evaluates every row.
                table.updateFiltering();
            }
		} catch (Exception e1) {
			MainFrame.showError(e1);
		}
	}

    /**
     * Opens a date picker seeded with the selected entry's date and writes a new date back only
     * when display() returns true.
     */
    private void changeSelectedReservation() throws DatabaseException {
        SelectDateDialog dateDialog = new SelectDateDialog(ViewReservationsDialog.this);

        if (dateDialog.display(null, table.getSelectedEntryDate())) {
            table.setSelectedEntryDate(dateDialog.getDate());
        }
    }

    @Override
    public boolean matches(int row, SearchAndSortTableModel model) {
        Date now = Util.today();

        return table.matches(row, this.chkIkkeHentet.isSelected(), this.chkHentet.isSelected(), this.chkDeleted.isSelected(), this.chkOverdue.isSelected(), now);
    }

    /**
     * HTML view rendered from the template reservations.vlc; it registers itself as "this" in the
     * template context so the template can call getReservations, getEntries and related methods.
     * It keeps complete maps loaded once and filtered copies that doFilter rebuilds.
     */
    public class DetailPanel extends HtmlPanel {
        /**
         * Complete data, filled by setData and keyed by Reservation.
         */
        private List<Reservation> reservations = new ArrayList<Reservation>();
        private HashMap<Reservation, Kunde> customers = new HashMap<Reservation, Kunde>();
        private HashMap<Reservation, List<ReservationDetail>> details = new HashMap<Reservation, List<ReservationDetail>>();
        private HashMap<Reservation, List<Entry>> entries = new HashMap<Reservation, List<Entry>>();
    
        /**
         * Filtered copies the template reads; a reservation missing from these gets null from
         * getEntries, getDetails and getAntallBilletter.
         */
        private List<Reservation> filteredReservations = new ArrayList<Reservation>();
        private HashMap<Reservation, List<ReservationDetail>> filteredDetails = new HashMap<Reservation, List<ReservationDetail>>();
        private HashMap<Reservation, List<Entry>> filteredEntries = new HashMap<Reservation, List<Entry>>();
        
        public DetailPanel() {
            addContext("this", this);
            
            // The "hent" link takes the reservation id from args[1] and the label from args[0];
            // loading runs on a new thread, and the dialog is disposed at once without waiting for
            // it.
            registerAction("hent", new LinkListener() {
                public void activated(String name, String ... args) {
                    final Reservation reservation = getReservation(Long.valueOf(args[1]));
                    
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingPage.getInstance().showLoading("Laster " + reservation.getReservationNumber());

                            try {
                                ShoppingBasket.getInstance().loadReservation(reservation);
                            } catch (DatabaseException e) {
                                MainFrame.showError(e);
                            } finally {
                                LoadingPage.getInstance().dispose();
                            }
                        }
                    }).start();
                    
                    ViewReservationsDialog.this.dispose();
                }
                
                public String getDescription(String[] args) {
                    return "Hent reservasjon " + args[0];
                }
            });
        }
        
        /**
         * Black if any line is unused and red once every line is used; an empty list also gives
         * red.
         */
        public String getColor(Reservation reservation) {
            List<ReservationDetail> list = details.get(reservation);
            for (int i = 0; i < list.size(); i++) {
                ReservationDetail detail = list.get(i);
                if (!detail.isUsed()) {
                    return "#000000";
                }
            }
            
            return "#FF0000"; // RED
        }

        /**
         * Checks the unfiltered details: false while the basket holds a reservation, otherwise
         * true if at least one line is unused.
         */
        public boolean canLoad(Reservation reservation) {
            if (ShoppingBasket.getInstance().getReservation() != null) {
                return false;
            }
            
            List<ReservationDetail> details = this.details.get(reservation);
            for (int i = 0; i < details.size(); i++) {
                ReservationDetail detail = details.get(i);
                if (!detail.isUsed()) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * True only when the current time is past the reservation's expiration.
         */
        public boolean canChange(Reservation reservation) {
            return new Date().getTime() > reservation.getExpiration().getTime();
        }
        
        /**
         * Linear search by id; returns null when no reservation has that id.
         */
        private Reservation getReservation(long id) {
            for (int i = 0; i < reservations.size(); i++) {
                Reservation reservation = reservations.get(i);
                if (reservation.getId() == id) {
                    return reservation;
                }
            }
            
            return null;
        }

        public List<Entry> getEntries(Reservation reservation) {
            return filteredEntries.get(reservation);
        }

        public int getAntallBilletter(Reservation reservation) {
            return filteredDetails.get(reservation).size();
        }
        
        public List<Reservation> getReservations() {
            return filteredReservations;
        }
        
        /**
         * Costs two queries per reservation (customer and details), so 10 reservations mean 20
         * queries, before one doFilter pass renders the template.
         */
        public void setData(List<Reservation> reservations) throws IOException, DatabaseException {
            this.reservations.clear();
            this.reservations.addAll(reservations);
            
            for (int i = 0; i < reservations.size(); i++) {
                Reservation reservation = reservations.get(i);
                customers.put(reservation, loadKunde(reservation));
                List<ReservationDetail> list = loadDetails(reservation);
                details.put(reservation, list);
                
                loadEntries(reservation, list, entries);
            }
            
            doFilter();
        }
        
        /**
         * Numbered lines are grouped per category into one Entry with a seat range, and unnumbered
         * lines are counted per category. Numbered entries come first. Example: seats 4 and 7 in
         * category A plus three unnumbered lines in B give Entry(A, 2, "...S4-7") followed by
         * Entry(B, 3, "").
         */
        private void loadEntries(Reservation reservation, List<ReservationDetail> details, HashMap<Reservation, List<Entry>> entriesMap) {
            ArrayList<Entry> entries = new ArrayList<Entry>();

            HashMap<Show, HashMap<Category, List<Seat>>> map = new HashMap<Show, HashMap<Category, List<Seat>>>();
            HashMap<Show, HashMap<Category, Integer>> unummererte = new HashMap<Show, HashMap<Category, Integer>>();

            for (int i = 0; i < details.size(); i++) {
                ReservationDetail reservationDetail = details.get(i);
                Category category = InternalModel.getInstance().getCategory(reservationDetail.getCategoryID());
                if (category == null) {
                    MainFrame.showError("Fant ikke kategori i reservasjon", "Fant ikke kategori");
                    // On an unknown category an error is shown and no list is stored for this
                    // reservation.
                    return;
                }
                
                // A positive seat id marks a numbered seat; zero or less is counted as unnumbered.
                if (reservationDetail.getSeatID() > 0) {
                    HashMap<Category, List<Seat>> categoryMap = map.get(show);
                    if (categoryMap == null) {
                        categoryMap = new HashMap<Category, List<Seat>>();
                        map.put(show, categoryMap);
                    }

                    List<Seat> seats = categoryMap.get(category);
                    if (seats == null) {
                        seats = new ArrayList<Seat>();
                        categoryMap.put(category, seats);
                    }

                    Seat seat = SectionInternalModel.getInstance().getSeat(reservationDetail.getSeatID());
                    if (seat == null) {
                        MainFrame.showError("Fant ikke sete i reservasjon", "Fant ikke sete");
                        return;
                    }

                    seats.add(seat);
                } else {
                    HashMap<Category, Integer> hashMap = unummererte.get(show);
                    if (hashMap == null) {
                        hashMap = new HashMap<Category, Integer>();
                        unummererte.put(show, hashMap);
                    }

                    // Running count per category: the first line sets it to 1, the second to 2,
                    // and so on.
                    Integer antall = hashMap.get(category);
                    if (antall != null) {
                        hashMap.remove(category);
                    } else {
                        antall = 0;
                    }

                    antall = antall + 1;
                    hashMap.put(category, antall);
                }
            }
            
            Set<Show> shows = map.keySet();
            Iterator<Show> showIterator = shows.iterator();
            while (showIterator.hasNext()) {
                Show show = showIterator.next();
                HashMap<Category, List<Seat>> categoryMap = map.get(show);
                
                Set<Category> categories = categoryMap.keySet();
                Iterator<Category> categoryIterator = categories.iterator();
                while (categoryIterator.hasNext()) {
                    Category category = categoryIterator.next();
                    List<Seat> seats = categoryMap.get(category);
                    
                    Entry entry = new Entry(category.getTekst(), seats.size(), buildDescription(seats)); 
                    entries.add(entry);
                }
            }

            shows = unummererte.keySet();
            Iterator<Show> unnumberedShowIterator = shows.iterator();
            while (unnumberedShowIterator.hasNext()) {
                Show show = unnumberedShowIterator.next();
                HashMap<Category, Integer> hashMap = unummererte.get(show);
                
                Set<Category> categories = hashMap.keySet();
                Iterator<Category> unnumberedCategoryIterator = categories.iterator();
                
                while (unnumberedCategoryIterator.hasNext()) {
                    Category category = unnumberedCategoryIterator.next();
                    entries.add(new Entry(category.getTekst(), hashMap.get(category), "")); 
                }
            }
        
            entriesMap.put(reservation, entries);
        }

        /**
         * Only the lowest and highest seat numbers are used, so seats 4, 5 and 9 read "S4-9" and a
         * single seat 4 reads "S4". A section prefix is added only when the show's hall version
         * has more than one section, and a group prefix only when the first seat belongs to a
         * group.
         */
        private String buildDescription(List<Seat> seats) {
            if (seats != null && seats.size() > 0) {
                int lowest = -1;
                int highest = -1;

                for (int i = 0; i < seats.size(); i++) {
                    Seat seat = seats.get(i);
                    // -1 marks "not set yet", so the first seat always sets both bounds.
                    if (lowest < 0 || seat.getNumber() < lowest) {
                        lowest = seat.getNumber();
                    }

                    if (highest < 0 || seat.getNumber() > highest) {
                        highest = seat.getNumber();
                    }
                }

                Section section = SectionInternalModel.getInstance().getSection(seats);
                String sectionDescription = "";
                SalVersjon sal = SectionInternalModel.getInstance().getSalVersjon(show);
                if (SectionInternalModel.getInstance().getSections(sal).size() > 1) {
                    sectionDescription = section.getDescription() + ", "; 
                }

                SeatGroup group = SectionInternalModel.getInstance().getSeatGroup(seats.get(0));
                if (group != null) {
                    String shortName = getGroupShort(group);
                    return sectionDescription + shortName + ", S" + (lowest != highest ? lowest + "-" + highest : lowest);
                } else {
                    return sectionDescription + "S" + (lowest != highest ? lowest + "-" + highest : lowest);
                }
            }
            
            return "";
        }

        /**
         * First character of the group name plus the text after its last space, upper-cased: "rad
         * 12" becomes "R12", while "balkong" has no space and becomes "BBALKONG".
         */
        private String getGroupShort(SeatGroup group) {
            String name = group.getName();
            name = name.charAt(0) + getRowNumber(name);

            return name.toUpperCase();
        }

        private String getRowNumber(String row) {
            int index = row.lastIndexOf(" ");
            // Requiring index > 0 means a leading space alone leaves the whole string unchanged.
            if (index > 0) {
                return row.substring(index + 1);
            }

            return row;
        }

        public boolean hasKunde(Reservation reservation) {
            return customers.get(reservation) != null;
        }
        
        /**
         * Returns null when the customer id matches no row, which hasKunde reports as false;
         * otherwise it returns the first row.
         */
        private Kunde loadKunde(Reservation reservation) throws DatabaseException {
            List<Kunde> kunder = DataObject.load(Kunde.class, "select * from kunde where id = ?", reservation.getKundeID());
            if (kunder == null || kunder.size() == 0) {
                return null;
            }
            
            return kunder.get(0);
        }
        
        /**
         * Only lines for this dialog's show are loaded, even if the reservation also covers other
         * shows.
         */
        private List<ReservationDetail> loadDetails(Reservation reservation) throws DatabaseException {
            return DataObject.load(ReservationDetail.class, "select * from reservasjon_detaljer where reservasjon_id = ? and show_id = ?", reservation.getId(), show.getShowID());
        }
        
        public Kunde getKunde(Reservation reservation) {
            return customers.get(reservation);
        }

        public List<ReservationDetail> getDetails(Reservation reservation) {
            return filteredDetails.get(reservation);
        }
        
        /**
         * Rebuilds all three filtered collections. A reservation is kept only if it passes the
         * expiry test and at least one of its lines passes the line test. The template is then
         * re-parsed, and an IOException is shown as an error.
         */
        public void doFilter() {
            filteredDetails.clear();
            filteredEntries.clear();
            filteredReservations.clear();

            for (int i = 0; i < reservations.size(); i++) {
                Reservation reservation = reservations.get(i);
                if (accept(reservation)) {
                    List<ReservationDetail> list = details.get(reservation);
                    ArrayList<ReservationDetail> tmpDetails = new ArrayList<ReservationDetail>();

                    for (int j = 0; j < list.size(); j++) {
                        ReservationDetail detail = list.get(j);
                        if (accept(detail)) {
                            tmpDetails.add(detail);
                        }
                    }

                    if (tmpDetails.size() > 0) {
                        filteredReservations.add(reservation);
                        filteredDetails.put(reservation, tmpDetails);
                        loadEntries(reservation, tmpDetails, filteredEntries);
                    }
                }
            }

            try {
                parse("reservations.vlc");
            } catch (IOException e) {
                MainFrame.showError(e);
            }
        }

        private boolean accept(Reservation reservation) {
            Date date = new Date();
            // With "Utgått" ticked every reservation passes; otherwise only those whose expiration
            // is still in the future.
            return chkOverdue.isSelected() || reservation.getExpiration().getTime() > date.getTime();
        }

        private boolean accept(ReservationDetail detail) {
            // && binds tighter than ||: used lines pass when "Hentet" is ticked and unused lines
            // when "Ikke hentet" is ticked; with both ticked, every line passes.
            return detail.isUsed() && chkHentet.isSelected() || !detail.isUsed() && chkIkkeHentet.isSelected();
        }
    }

    /**
     * One summary line for the template: category text, ticket count, and a seat description that
     * is empty for unnumbered seats.
     */
    public class Entry {
        String category;
        int antall;
        String description;
        
        public Entry(String category, int antall, String description) {
            this.category = category;
            this.antall = antall;
            this.description = description;
        }

        public String getCategory() {
            return category;
        }

        public int getAntall() {
            return antall;
        }

        public String getDescription() {
            return description;
        }
    }
}
