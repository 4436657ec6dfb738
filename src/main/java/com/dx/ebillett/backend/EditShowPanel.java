package com.dx.ebillett.backend;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.admin.SelectCategoryModel;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowType;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The show editor of eAdmin: title, organiser, date and times, hall (with seats taken out of sale
 * for this show), capacity, order, show type, sale and reservation settings, and the price
 * categories. A new show (isNew) is first stored when OK is pressed. The frame shows itself.
 */
public class EditShowPanel extends DXInternalFrame implements ActionListener {
	/**
	 * These are the status values as stored in sete_salg, mapped once from SeatStatus.
	 */
	private static final int REMOVED = SoldSeat.mapStatus(SeatStatus.REMOVED);
	private static final int AVAILABLE = SoldSeat.mapStatus(SeatStatus.AVAILABLE);

	private Show show;
	private boolean isNew;
	private SelectCategoryModel categoryModel;
	/**
	 * Seats of the selected hall version that are out of sale for this show. The set is emptied
	 * when the hall changes.
	 */
	private HashSet<Seat> removedSeats = new HashSet<Seat>();

	private JTextField txtTittel = new JTextField(30);
	private JTextField txtHeading = new JTextField(30);
	private JSpinner spnDato = new JSpinner(new SpinnerDateModel());
	private JSpinner spnStart = new JSpinner(new SpinnerDateModel());
	private JSpinner spnSlutt = new JSpinner(new SpinnerDateModel());
	private JSpinner spnStartSalg = new JSpinner(new SpinnerDateModel());
	private JComboBox cmbSal = new JComboBox();
	private JSpinner spnAntall = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));
	private JComboBox cmbOrdre = new JComboBox();
	private JComboBox cmbType = new JComboBox();
	private JTextField txtAlder = new JTextField(6);
	private JCheckBox chkKladd = new JCheckBox("Kladd (ikke i salg)");
	private JCheckBox chkReservations = new JCheckBox("Reservasjoner");
	private JCheckBox chkRegistration = new JCheckBox("Påmelding");
	private JCheckBox chkMailRequired = new JCheckBox("Krever epost");
	private JTextArea txtBillettInfo = new JTextArea(3, 30);
	private JTextArea txtNote = new JTextArea(3, 30);
	private JLabel lblSeats = new JLabel();
	private JButton btnSeats = new JButton("Fjern seter...");
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private DXTable categoryTable = new DXTable();

	/**
	 * The queries run on the calling thread, and a DatabaseException from them reaches the caller.
	 * The form is built and shown later on the event thread.
	 */
	public EditShowPanel(Show show, boolean isNew) throws DatabaseException {
		super(isNew ? "Ny forestilling" : "Forestilling - " + show.getTittel(), true, true, true, true);
		this.show = show;
		this.isNew = isNew;

		// Loads the partner's standard categories; this is the slow part the caller's loading page
		// covers.
		categoryModel = new SelectCategoryModel(null);
		// Only show types of the logged-in partner are offered.
		final List<ShowType> showTypes = DataObject.load(ShowType.class, "select * from eb_arrangements_type where partner_id = ?", com.dx.ebillett.connection.Connection.getInstance().getPartner().getPartnerID());
		// A new show has no sete_salg rows to read back.
		if (!isNew && show.getShowID() != null) {
			List<SoldSeat> removed = DataObject.load(SoldSeat.class, "select * from sete_salg where show_id = ? and status = ?", show.getShowID(), REMOVED);
			SalVersjon versjon = SalCache.getInstance().getSalVersjon(show);
			if (versjon != null) {
				List<Seat> seats = SectionInternalModel.getInstance().getSeats(versjon);
				for (int i = 0; i < seats.size(); i++) {
					for (int j = 0; j < removed.size(); j++) {
						// REMOVED rows are matched to the seats of the show's hall version by seat
						// id. Rows with no matching seat, or all rows when the version is unknown,
						// are left out.
						if (removed.get(j).getSeatID() == seats.get(i).getId()) {
							removedSeats.add(seats.get(i));
						}
					}
				}
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				build(showTypes);
				display(720, 640, true);
			}
		});
	}

	private void build(List<ShowType> showTypes) {
		spnDato.setEditor(new JSpinner.DateEditor(spnDato, "dd.MM.yyyy"));
		spnStart.setEditor(new JSpinner.DateEditor(spnStart, "HH:mm"));
		spnSlutt.setEditor(new JSpinner.DateEditor(spnSlutt, "HH:mm"));
		spnStartSalg.setEditor(new JSpinner.DateEditor(spnStartSalg, "dd.MM.yyyy"));

		txtTittel.setText(show.getTittel());
		txtHeading.setText(show.getHeading());
		spnDato.setValue(show.getDato());
		spnStart.setValue(show.getTidspunkt());
		spnSlutt.setValue(show.getSlutt());
		// A show with no sale start gets today's date.
		spnStartSalg.setValue(show.getStartSalg() == null ? new Date() : show.getStartSalg());
		spnAntall.setValue(show.getTotalt());
		txtAlder.setText(show.getAlder());
		chkKladd.setSelected(show.isKladd());
		chkReservations.setSelected(show.isReservations());
		chkRegistration.setSelected(show.hasRegistration());
		chkMailRequired.setSelected(show.isMailRequired());
		txtBillettInfo.setText(show.getBillettInfo());
		txtNote.setText(show.getNote());

		// Halls: one entry per hall version, the empty entry for a show without a hall.
		cmbSal.addItem("");
		List<Sal> saler = SalCache.getInstance().getSaler();
		for (int i = 0; i < saler.size(); i++) {
			Sal sal = saler.get(i);
			List<SalVersjon> versjoner = SalCache.getInstance().getSalversjoner(sal);
			// Halls with no versions are not offered.
			if (versjoner == null) {
				continue;
			}
			for (int j = 0; j < versjoner.size(); j++) {
				SalVersjon versjon = versjoner.get(j);
				cmbSal.addItem(versjon);
				// With no matching version the empty entry stays selected, because it is the first
				// item added.
				if (versjon.getId() == show.getSalID()) {
					cmbSal.setSelectedItem(versjon);
				}
			}
		}
		cmbSal.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, describe(value), index, isSelected, cellHasFocus);
			}
		});
		// The listener is attached after the preselection. Otherwise the setSelectedItem above
		// would fire actionPerformed and clear the removed seats loaded in the constructor.
		cmbSal.addActionListener(this);

		// The empty entry means no order, which apply() stores as -1.
		cmbOrdre.addItem("");
		ArrayList<Ordre> ordrer = OrdreCache.getInstance().getOrdrer();
		for (int i = 0; i < ordrer.size(); i++) {
			cmbOrdre.addItem(ordrer.get(i));
			if (ordrer.get(i).getOrdreID() == show.getOrdreID()) {
				cmbOrdre.setSelectedItem(ordrer.get(i));
			}
		}

		// The empty entry means no type, which apply() stores as 0.
		cmbType.addItem("");
		for (int i = 0; i < showTypes.size(); i++) {
			cmbType.addItem(showTypes.get(i));
			if (showTypes.get(i).getId() == show.getShowTypeID()) {
				cmbType.setSelectedItem(showTypes.get(i));
			}
		}

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(new EmptyBorder(6, 6, 6, 6));
		int row = 0;
		addRow(form, row++, "Tittel", txtTittel);
		addRow(form, row++, "Arrangør", txtHeading);
		addRow(form, row++, "Dato", spnDato);
		JPanel pnlTime = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		pnlTime.add(spnStart);
		pnlTime.add(new JLabel("til"));
		pnlTime.add(spnSlutt);
		addRow(form, row++, "Tid", pnlTime);
		JPanel pnlSal = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		pnlSal.add(cmbSal);
		pnlSal.add(btnSeats);
		pnlSal.add(lblSeats);
		addRow(form, row++, "Sal", pnlSal);
		addRow(form, row++, "Antall", spnAntall);
		addRow(form, row++, "Ordre", cmbOrdre);
		addRow(form, row++, "Type", cmbType);
		addRow(form, row++, "Aldersgrense", txtAlder);
		addRow(form, row++, "Salgsstart", spnStartSalg);
		JPanel pnlFlags = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		pnlFlags.add(chkKladd);
		pnlFlags.add(chkReservations);
		pnlFlags.add(chkRegistration);
		pnlFlags.add(chkMailRequired);
		addRow(form, row++, "", pnlFlags);
		addRow(form, row++, "Billettinfo", new JScrollPane(txtBillettInfo));
		addRow(form, row++, "Notat", new JScrollPane(txtNote));

		categoryTable.setModel(categoryModel);
		categoryModel.configureTable(categoryTable);
		// A new show starts with no categories taken from a show.
		categoryModel.select(isNew ? null : show);
		JPanel pnlCategories = new JPanel(new BorderLayout());
		pnlCategories.setBorder(BorderFactory.createTitledBorder("Kategorier"));
		StripedScrollPane categoryScroll = new StripedScrollPane(categoryTable);
		categoryScroll.setPreferredSize(new Dimension(600, 160));
		pnlCategories.add(categoryScroll, BorderLayout.CENTER);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		btnSeats.addActionListener(this);

		JPanel center = new JPanel(new BorderLayout());
		center.add(form, BorderLayout.NORTH);
		center.add(pnlCategories, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(center), BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		// For a numbered hall this replaces the stored capacity with the seat count less the
		// removed seats.
		updateSeats();
	}

	private static void addRow(JPanel form, int row, String label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 2, 2, 6);
		form.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(field, c);
	}

	private static String describe(Object value) {
		if (value instanceof SalVersjon) {
			SalVersjon versjon = (SalVersjon) value;
			Sal sal = SalCache.getInstance().getSal(versjon);
			String name = sal == null ? "" : sal.getName();
			// The default version shows only the hall name. Other versions show "name
			// (description)".
			return sal != null && SalCache.getInstance().isDefaultVersjon(sal, versjon) ? name : name + " (" + versjon.getDescription() + ")";
		}
		return value == null ? "" : value.toString();
	}

	private SalVersjon getSelectedVersjon() {
		Object item = cmbSal.getSelectedItem();
		return item instanceof SalVersjon ? (SalVersjon) item : null;
	}

	private boolean isSeated(SalVersjon versjon) {
		// A hall version counts as numbered when it has at least one section. null is never
		// numbered.
		return versjon != null && !SectionInternalModel.getInstance().getSections(versjon).isEmpty();
	}

	/**
	 * For a numbered hall the capacity is its seats less the removed ones.
	 */
	private void updateSeats() {
		SalVersjon versjon = getSelectedVersjon();
		boolean seated = isSeated(versjon);
		btnSeats.setEnabled(seated);
		spnAntall.setEnabled(!seated);
		if (seated) {
			// Example: 400 seats with 12 removed gives a capacity of 388 and the label "12 sete(r)
			// fjernet".
			int seats = SectionInternalModel.getInstance().getSeats(versjon).size();
			spnAntall.setValue(seats - removedSeats.size());
			lblSeats.setText(removedSeats.isEmpty() ? "" : removedSeats.size() + " sete(r) fjernet");
		} else {
			lblSeats.setText("");
		}
	}

	/**
	 * Called by the seat editor (SalEditorDialog) when it is closed with OK.
	 */
	public void updateRemovedSeats(Collection<Seat> seats) {
		// The set is copied, so later changes to the caller's collection do not reach it.
		removedSeats = new HashSet<Seat>(seats);
		updateSeats();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cmbSal) {
			// Seats removed in another hall do not belong to the new one.
			removedSeats.clear();
			Object item = cmbSal.getSelectedItem();
			// For a hall without sections, the hall's own antall becomes the capacity when it is
			// above zero. Otherwise the current value stays.
			if (item instanceof SalVersjon && !isSeated((SalVersjon) item)) {
				Sal sal = SalCache.getInstance().getSal((SalVersjon) item);
				if (sal != null && sal.getAntall() > 0) {
					spnAntall.setValue(sal.getAntall());
				}
			}
			updateSeats();
		} else if (e.getSource() == btnSeats) {
			SalVersjon versjon = getSelectedVersjon();
			if (versjon != null) {
				// The dialog gets a copy and reports back through updateRemovedSeats.
				new SalEditorDialog(this, versjon, new ArrayList<Seat>(removedSeats));
			}
		} else if (e.getSource() == btnCancel) {
			dispose();
		} else if (e.getSource() == btnOK) {
			// Only the title is checked here. The rest is left to show.validate() during save.
			if (txtTittel.getText().trim().length() == 0) {
				MainFrame.showWarning("Tittel må være oppgitt", "Forestilling");
				return;
			}
			// The form is read on the event thread. The worker then uses only the show and the
			// other fields, never the Swing components.
			apply();
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Lagrer forestilling");
						save();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// The frame closes only after a successful save. On an error it
								// stays open, with the form values already in the show.
								dispose();
							}
						});
					} catch (DatabaseException e1) {
						MainFrame.showError(e1.getMessage(), "Feil under lagring", e1);
					} catch (Exception e1) {
						MainFrame.showError(e1.getMessage(), "Feil under lagring", e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	/**
	 * Moves the form values into the show (on the event thread).
	 */
	private void apply() {
		Date dato = Util.ensureDate((Date) spnDato.getValue());
		show.setTittel(txtTittel.getText().trim());
		show.setHeading(txtHeading.getText());
		show.setDato(dato);
		show.setTidspunkt(Util.ensureTime((Date) spnStart.getValue()));
		show.setSlutt(Util.ensureTime((Date) spnSlutt.getValue()));
		// setSlutt moves an end before the start to the next day; the finish date follows it.
		Calendar end = Calendar.getInstance();
		end.setTime(show.getSlutt());
		// The finish date is the date part of the end, which may be the day after the show date.
		show.setFinishedDate(Util.ensureDate(end.getTime()));
		show.setStartSalg(Util.ensureDate((Date) spnStartSalg.getValue()));
		show.setAlder(txtAlder.getText());
		show.setKladd(chkKladd.isSelected());
		show.setReservations(chkReservations.isSelected());
		show.setRegistration(chkRegistration.isSelected());
		show.setMailRequired(chkMailRequired.isSelected());
		show.setBillettInfo(txtBillettInfo.getText());
		show.setNote(txtNote.getText());

		SalVersjon versjon = getSelectedVersjon();
		Sal sal = versjon == null ? null : SalCache.getInstance().getSal(versjon);
		// No hall gives an empty name, id 0 and number 0.
		show.setSal(sal == null ? "" : sal.getName());
		show.setSalID(versjon == null ? 0 : versjon.getId());
		show.setSalNumber(sal == null ? 0 : sal.getSalNumber());
		show.setSeats(isSeated(versjon));
		show.setTotalt(((Number) spnAntall.getValue()).intValue());

		Object ordre = cmbOrdre.getSelectedItem();
		if (ordre instanceof Ordre) {
			show.setOrdreID(((Ordre) ordre).getOrdreID());
			show.setOrdreNummer(((Ordre) ordre).getOrdreNummer());
			show.setLeietakerNr(((Ordre) ordre).getLeietakerID());
		} else {
			// With no order, the leietaker number is left unchanged.
			show.setOrdreID(-1);
			show.setOrdreNummer(null);
		}
		Object type = cmbType.getSelectedItem();
		show.setShowTypeID(type instanceof ShowType ? ((ShowType) type).getId() : 0);
	}

	/**
	 * Stores the show, its categories and, for a numbered hall, one sete_salg row per seat with the
	 * removed seats marked REMOVED.
	 */
	private void save() throws Exception {
		// A failed validation throws before anything is stored, and the error is shown by the
		// caller's thread.
		show.validate();
		show.save();
		// The categories are saved after the show, against the stored show.
		categoryModel.setShow(show);
		categoryModel.save();

		if (show.hasSeats()) {
			SalVersjon versjon = SalCache.getInstance().getSalVersjon(show);
			// This adds an AVAILABLE row for each seat of the version that has no row for this
			// show yet. Existing rows are left alone, so repeating it adds nothing.
			Database.execute("insert into sete_salg (show_id, sete_id, status) select ?, Sete.id, ? from Sete join Seksjon on Sete.seksjon_id = Seksjon.id " +
					"where Seksjon.sal_versjon_id = ? and Sete.id not in (select sete_id from sete_salg where show_id = ?)",
					show.getShowID(), AVAILABLE, versjon.getId(), show.getShowID());
			// Every earlier removal is undone first, and the current set is marked again below. A
			// seat taken out of the set is therefore for sale again.
			Database.execute("update sete_salg set status = ? where show_id = ? and status = ?", AVAILABLE, show.getShowID(), REMOVED);
			for (Seat seat : removedSeats) {
				// Only free seats can be taken out; sold or reserved ones keep their status.
				Database.execute("update sete_salg set status = ? where show_id = ? and sete_id = ? and status = ?", REMOVED, show.getShowID(), seat.getId(), AVAILABLE);
			}
		}
		// The show cache is synced only after all writes, including the seat rows.
		ShowCache.getInstance().sync();
	}
}
