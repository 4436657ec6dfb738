/*
 * Creates or edits an activity in a modal form holding name, show, location, a hold-location
 * checkbox, from and to times, fee and description. The no-argument constructor builds the form
 * and loads the partner's rooms. When a project is open, it also loads that order's shows and sets
 * a default time span. The Activity constructor then fills the form from an existing activity, and
 * the Artist constructor stores the artist and members for a new one. Picking a show fills in its
 * room and times unless a location was chosen by hand. OK runs a background task that checks for a
 * room conflict, writes per-member rows, then saves and reloads activities.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.EfestivalTools;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchableCombo;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ArtistAddActivityDialog extends JDialog implements ActionListener {
	private JPanel main;
	private JTextArea txtDescription;
	private JTextField txtName;
	private JCheckBox chkBeslaglegger;
	private DateTimeField2 dfFrom, dfTo;
	private SearchableCombo cmbLocation;
	private SearchableCombo cmbShow;
	private NumberTextField nbrFee;
	private JButton btnOK, btnCancel;
	
	private Artist artist;
	private List<Person> members;
	private Activity activity;
	/**
	 * Combo model of the partner's Sal rows. Its entries are matched by ID when an existing
	 * activity is loaded.
	 */
	private DXDataObjectComboModel model;
	/**
	 * Holds the open order's shows, and stays empty when no project is open.
	 */
	private DXDataObjectComboModel showModel;
	
	/**
	 * True for a new activity. The Activity constructor sets it false, which stops a show change
	 * from overwriting the times a second time.
	 */
	private boolean created;
	
	private FromToDateTimeFieldHandler dateTimeHandler;
	/**
	 * Set whenever cmbLocation fires an action. While it is true and a location is selected,
	 * picking a show leaves the location and times alone.
	 */
	private boolean locationManuallySelected;
	/**
	 * Holds the same handler as dateTimeHandler. The close listener uses one field and the show
	 * branch of actionPerformed uses the other.
	 */
	private FromToDateTimeFieldHandler dateTimeFieldHandler;
	
	/**
	 * Base constructor shared by the other two.
	 */
	public ArtistAddActivityDialog() throws HeadlessException, DatabaseException {
		super(GuiUtil.getMainFrame(), "Legg til aktivitet", true);
		$$$setupUI$$$();
		
		showModel = new DXDataObjectComboModel();
		created = true;
		locationManuallySelected = false;
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK = new JButton("OK"));
		pnlButtons.add(btnCancel = new JButton("Avbryt"));
		
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		
		// Set before any value is read, since the OK task casts getValue() to Float.
		nbrFee.setType(NumberTextField.FLOAT_NUMBER);
		
		model = new DXDataObjectComboModel();
		// Lists only the rooms whose p_id matches the connected partner.
		model.loadSynched(Sal.class, "select * from Sal where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
		cmbLocation.setModel(model);
		cmbShow.setModel(showModel);
		
		// Without an open project, neither combo gets a listener, so choosing a show or location
		// triggers no automatic fill.
		if(ProjectSelectionManager.getInstance().isProjectOpen()) {
			showModel.loadSynched(Show.class, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id order by tittel", ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
			cmbShow.addActionListener(this);
			cmbLocation.addActionListener(this);
		}
		
		// Default span is 12:00 to 13:00 on the order's start date, for example order start 5 June
		// gives 5 June 12:00 to 13:00. With no project open the fields keep their own defaults.
		if(ProjectSelectionManager.getInstance().isProjectOpen()) {
			dfFrom.setDate(Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("12:00")));
			dfTo.setDate(Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("13:00")));
		}
		
		// Created after the default dates are set, so those defaults are already in the fields
		// when the handler takes over.
		dateTimeFieldHandler = new FromToDateTimeFieldHandler(dfFrom, dfTo);
		dateTimeHandler = dateTimeFieldHandler;
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				dateTimeHandler.cleanup();
			}
		});
	}
	
	/**
	 * Runs the base constructor first, then overrides created and loads the activity's values into
	 * the form.
	 */
	public ArtistAddActivityDialog(Activity activity) throws HeadlessException, DatabaseException {
		this();
		this.created = false;
		this.activity = activity;
		txtName.setText(activity.getNavn());
		txtDescription.setText(activity.getDescription());
		GuiUtil.configureLineWrap(txtDescription);
		try {
			// The handler is paused while both saved dates are written, and reset is called while
			// it is still paused. The finally block restarts handling even if a setter throws.
			dateTimeHandler.stopHandling();
			dfFrom.setDate(activity.getTidFra());
			dfTo.setDate(activity.getTidTil());
			dateTimeHandler.reset();
		} finally {
			dateTimeHandler.startHandling();
		}
		cmbLocation.setText(activity.getLokasjon());
		chkBeslaglegger.setSelected(activity.isHoldsSal());
		nbrFee.setValue(activity.getPrice());
		
		//~ "loading" the sal
		Long salID = activity.getSalID();
		// Selects the room whose ID matches the stored sal ID. If no room matches, only the
		// location text set above remains.
		if(salID != null) {
			for(int i=0;i<model.getSize();i++) {
				Object element = model.getElementAt(i);
				if(element instanceof Sal && ((Sal)element).getId() == salID) {
					cmbLocation.setSelectedItem(element);
					break;
				}
			}
		}
		
		Long showID = activity.getFrsId();
		if(showID != null) {
			for(int i=0;i<showModel.getSize();i++) {
				Show show = (Show) showModel.getElementAt(i);
				// Compares the IDs as long values and skips null entries in the model.
				if(show != null && show.getShowID().longValue() == showID.longValue()) {
					cmbShow.setSelectedItem(show);
					break;
				}
			}
		}
	}
	
	/**
	 * Used when a new activity is created for an artist. The members given here each get an
	 * aktivitet_person row on OK.
	 */
	public ArtistAddActivityDialog(Artist artist, List<Person> members) throws HeadlessException, DatabaseException {
		this();
		this.artist = artist;
		this.members = members;
	}
	
	public void display() {
		setSize(550, 280);
		GuiUtil.center(this);
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnOK) {
			new RunnableDialog(this, "Legger til aktivitet", "Legger til aktivitet", new RunnableTask() {
				@Override
				public void run() {
					try {
						//~ Check for conflicting booking.
						Object checkSal = cmbLocation.getSelectedItem();
						boolean doSave = true;
						// The conflict check runs only when the location combo holds a real Sal
						// object, not free text, and the hold-location box is ticked.
						if(checkSal instanceof Sal && chkBeslaglegger.isSelected()) {
							// A new activity passes 0 for both the activity ID and the show ID. An
							// edited one passes its own ID, and its show ID when it has one.
							long activityID = activity != null ? activity.getId() : 0;
							long frsID = activity == null || activity.getFrsId() == null ? 0 : activity.getFrsId();
							String crashing = EfestivalTools.isSalAvailable(dfFrom.getDate(), dfFrom.getDate(), ((Sal)checkSal).getId(), frsID, activityID);
							if(crashing != null) {
								// Any answer other than Yes, including closing the prompt, cancels
								// the save and leaves the form open.
								if(JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), TextUtil.formatWidthAsHtml(String.format("Dette krasjer med %s i denne salen på dette tidspunktet. Vil du fortsette?", crashing), 60), "Dobbelbooking", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
									doSave = false;
								}
							}
						}
						
						if(doSave) {
							// The local variable shadows the field, so the field is named through
							// the outer instance. An edit reuses the activity it was given, and a
							// new one is created otherwise.
							Activity activity = ArtistAddActivityDialog.this.activity != null ? ArtistAddActivityDialog.this.activity : DataObject.create(Activity.class);
							activity.setNavn(txtName.getText());
							// In edit mode artist is null, so the existing artist ID is kept.
							if(artist != null) activity.setArtistID(artist.getId());
							activity.setBeskrivelse(txtDescription.getText());
							activity.setTidFra(dfFrom.getDate());
							activity.setTidTil(dfTo.getDate());
							activity.setLokasjon(cmbLocation.getText());
							// The cast assumes that the FLOAT_NUMBER type, set in the constructor, makes
							// getValue() return a Float.
							activity.setPrice((Float) nbrFee.getValue());
							Sal sal = (Sal) cmbLocation.getSelectedItem();
							// A null room or show leaves any stored sal ID or show ID unchanged
							// rather than clearing it.
							if(sal != null) activity.setSalID(sal.getId());
							Show show = (Show) cmbShow.getSelectedItem();
							if(show != null) activity.setFrsId(show.getShowID());
							// Members are set only by the Artist constructor, so editing an
							// activity adds no person rows.
							if(members != null) {
								for(int i=0;i<members.size();i++) {
								Person person = members.get(i);
								Number fee = nbrFee.getValue();
								// The fee is stored as a whole number, so 1500.75 becomes 1500,
								// and an empty field stores 0.
								Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til, honorar) values (?,?,?,?,?,?)", activity.getId(), person.getId(), 0, new Timestamp(dfFrom.getDate().getTime()), new Timestamp(dfTo.getDate().getTime()), fee != null ? fee.longValue() : 0);
								}
							}
							activity.setHoldsSal(chkBeslaglegger.isSelected());
							activity.save();
							DatabaseWatcher.getInstance().reload(Activity.class);
							
							// Closes only after a successful save. A declined conflict or a
							// database error keeps the dialog open.
							dispose();
						}
					} catch(DatabaseException f) {
						GuiUtil.showError(f);
					}
				}
			}, true);
		} else if(e.getSource() == btnCancel) {
			dispose();
		} else if(e.getSource() == cmbShow) {
			Show show = (Show) cmbShow.getSelectedItem();
			// Fills the location and times from the show when no location is selected or the
			// current one was not chosen by hand.
			if((cmbLocation.getSelectedItem() == null || !locationManuallySelected) && show != null) {
				Sal sal = SectionInternalModel.getInstance().getSal(show);
				cmbLocation.setSelectedItem(sal);
				// Cleared after setting the room, so a location filled in from a show still counts
				// as automatic.
				locationManuallySelected = false;
				try {
					// The handler is paused while both show times are written. The finally block
					// restarts handling even if a setter throws.
					dateTimeFieldHandler.stopHandling();
					dfFrom.setDate(show.getStartDateTime());
					dfTo.setDate(show.getEndDateTime());
				} finally {
					dateTimeFieldHandler.startHandling();
				}
			}
			
			// For a new activity, the end time is rebuilt by merging the show's finished date with
			// its slutt time, replacing the end time written just above.
			if(show != null && created) {
				dfFrom.setDate(show.getStartDateTime());
				dfTo.setDate(Util.merge(show.getFinishedDate(), show.getSlutt()));
			}
		} else if(e.getSource() == cmbLocation) {
			locationManuallySelected = true;
		}
	}
	
	/**
	 * Builds the form components and their layout.
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		// Builds the details panel in column 1 and the description panel in column 3, with a 5dlu
		// gap between them. In the details panel, odd rows hold the fields (name 1, show 3,
		// location 5, checkbox 7, from 9, to 11, fee 13) and even rows are 4dlu gaps.
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:d:grow"));
		final JPanel pnlDetails;
		pnlDetails = new JPanel();
		pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:200px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(pnlDetails, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblName;
		lblName = new JLabel();
		lblName.setText("Navn");
		pnlDetails.add(lblName, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFrom;
		lblFrom = new JLabel();
		lblFrom.setText("Fra");
		pnlDetails.add(lblFrom, new com.jgoodies.forms.layout.CellConstraints(1, 9, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblTo;
		lblTo = new JLabel();
		lblTo.setText("Til");
		pnlDetails.add(lblTo, new com.jgoodies.forms.layout.CellConstraints(1, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtName = new JTextField();
		pnlDetails.add(txtName, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfFrom = new DateTimeField2();
		pnlDetails.add(dfFrom, new com.jgoodies.forms.layout.CellConstraints(3, 9, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfTo = new DateTimeField2();
		pnlDetails.add(dfTo, new com.jgoodies.forms.layout.CellConstraints(3, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblShow;
		lblShow = new JLabel();
		lblShow.setText("Arrangement");
		pnlDetails.add(lblShow, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblLocation;
		lblLocation = new JLabel();
		lblLocation.setText("Lokasjon");
		pnlDetails.add(lblLocation, new com.jgoodies.forms.layout.CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbShow = new SearchableCombo();
		pnlDetails.add(cmbShow, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbLocation = new SearchableCombo();
		pnlDetails.add(cmbLocation, new com.jgoodies.forms.layout.CellConstraints(3, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		chkBeslaglegger = new JCheckBox();
		chkBeslaglegger.setText("Beslaglegger lokasjon");
		pnlDetails.add(chkBeslaglegger, new com.jgoodies.forms.layout.CellConstraints(3, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		nbrFee = new NumberTextField();
		pnlDetails.add(nbrFee, new com.jgoodies.forms.layout.CellConstraints(3, 13, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFee;
		lblFee = new JLabel();
		lblFee.setText("Honorar");
		pnlDetails.add(lblFee, new com.jgoodies.forms.layout.CellConstraints(1, 13, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlDescription;
		pnlDescription = new JPanel();
		pnlDescription.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		main.add(pnlDescription, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlDescription.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JScrollPane descriptionScroll;
		descriptionScroll = new JScrollPane();
		pnlDescription.add(descriptionScroll, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		txtDescription = new JTextArea();
		// The description area sits in a scroll pane that fills the growing description panel.
		descriptionScroll.setViewportView(txtDescription);
	}
	
	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {return main;}
}
