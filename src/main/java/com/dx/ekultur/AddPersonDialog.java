package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.PriceElement;
import com.dx.ebillett.models.Show;
import com.dx.efestival.gui.ActivityAddSupport;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The Class AddPersonDialog.
 */
public class AddPersonDialog extends JDialog implements ActionListener, Runnable {

    /** The btn ok. */
    private JButton btnOK;
    
    /** The root panel. */
    private JPanel main;
    
    /** The btn cancel. */
    private JButton btnCancel;
    
    /** The cmb functions. */
    private JComboBox cmbFunctions;
    
    /** The df from. */
    private DateTimeField2 dfFrom;
    
    /** The df to. */
    private DateTimeField2 dfTo;
    
    /** The rd fast. */
    private JRadioButton rdFast;
    
    /** The rd hour. */
    private JRadioButton rdHour;
    
    /** The rd day. */
    private JRadioButton rdDay;
    
    /** The cmb prices. */
    private JComboBox cmbPrices;
    
    /** The txt price. */
    private VerifyNumberTextField txtPrice;
    
    /** The txt sats. */
    private JTextField txtSats;
    
    /** The model. */
    private DXDataObjectComboModel model;
    
    /** The persons. */
    private ArrayList<Person> persons;
    
    /** The ordre. */
    private Ordre ordre;
    
    /** The price model. */
    private DXDataObjectComboModel priceModel;
    
    /** The activity function. */
    private ActivityFunction activityFunction;
    
    /**
     * Instantiates a new adds the person dialog.
     *
     * @param persons the persons to book
     * @param ordre the ordre to book in
     * @throws HeadlessException the headless exception
     */
    public AddPersonDialog(List<Person> persons, Ordre ordre) throws HeadlessException {
	super(GuiUtil.getMainFrame(), String.format("Legg til %s", TextUtil.multi("person", persons.size())),
		true);
	$$$setupUI$$$();
	this.persons = new ArrayList<Person>();
	this.persons.addAll(persons);
	this.ordre = ordre;
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(main, BorderLayout.CENTER);
	btnOK.addActionListener(this);
	btnCancel.addActionListener(this);
	btnOK.setEnabled(false);
	model = new DXDataObjectComboModel();
	cmbFunctions.setModel(model);
	priceModel = new DXDataObjectComboModel();
	cmbPrices.setModel(priceModel);
	GuiUtil.groupButtons(rdHour, rdDay, rdFast);
	rdFast.setSelected(true);
	rdHour.addActionListener(this);
	rdDay.addActionListener(this);
	rdFast.addActionListener(this);
	new Thread(this).start();
	cmbFunctions.addActionListener(this);
	cmbPrices.addActionListener(this);
	main.setBorder(new EmptyBorder(3, 3, 3, 3));
	rdHour.addActionListener(this);
	rdDay.addActionListener(this);
	rdFast.addActionListener(this);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == cmbFunctions) {
	    System.out.println("yo");
	    btnOK.setEnabled(cmbFunctions.getSelectedIndex() >= 0);
	    functionSelected((Function) cmbFunctions.getSelectedItem());
	}
	else if (e.getSource() == btnOK) {
	    new RunnableDialog(this, "Legger til", String.format("Legger til %s", TextUtil.multi("person",
		    persons.size())), new RunnableTask() {
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.dx.gui.RunnableTask#run()
		 */
		@Override
		public void run() {
		    try {
			// Check if the persons are busy
			ArrayList<Person> busyPersons = new ArrayList<>();
			for (int i = 0; i < persons.size(); i++) {
			    Person person = persons.get(i);
			    List<CalendarActivity> overLapping = ActivityAddSupport.getOverlappingActivities(person,
				    dfFrom.getDate(), dfTo.getDate());
			    if (overLapping != null && overLapping.size() > 0) {
				busyPersons.add(person);
			    }
			}
			if (busyPersons.size() > 0) {
			    StringBuffer buffer = new StringBuffer();
			    for (int i = 0; i < busyPersons.size(); i++) {
				Person person = busyPersons.get(i);
				buffer.append(person.getName());
				if (i < busyPersons.size() - 1) {
				    buffer.append(",");
				}
			    }
			    if (JOptionPane
				    .showConfirmDialog(
					    getDialog(),
					    String.format(
						    "Følgende personer er opptatt i perioden: %s. Vil du likevel fortsette (Gir dobbelbooking av disse)?",
						    buffer.toString()), "Dobbelbooking", JOptionPane.YES_NO_OPTION,
					    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			    }
			}
			Function function = (Function) cmbFunctions.getSelectedItem();
			// Preload activity functions for this partner for this
			// function and this calendar activity
			List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class,
				ActivityFunction.DEFAULT_SQL
					+ " and akt.ordre_id = ? and fun.id = ? and afu.tid_fra = ?",
				Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID(),
				function.getId(), new Timestamp(dfFrom.getDate().getTime()));
			if (activityFunctions.size() > 0) {
			    activityFunction = activityFunctions.get(0);
			}
			PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
			float price = txtPrice.getValue() != null ? txtPrice.getValue().floatValue() : 0;
			Query query = new Query("select count(*) from aktivitet, aktivitet_person where "
				+ "aktivitet.ordre_id = ? and " + "aktivitet.id = aktivitet_person.aktivitet_id and "
				+ "aktivitet_person.funksjon_id = ? and "
				+ "aktivitet_person.tid_fra = ?", ordre.getOrdreID(), function.getId(),
				new Timestamp(dfFrom.getDate().getTime()));
			PriceElement.PriceType priceType;
			if (rdDay.isSelected()) {
			    priceType = PriceElement.PriceType.dag;
			    int antall = Database.count(query.sql, query.args) + persons.size();
			    int days = Util.getDays(dfFrom.getDate(), dfTo.getDate());
			    price = antall * days * (priceElementFunction != null && priceElementFunction.getDayPrice() != null
				    ? priceElementFunction.getDayPrice().floatValue() : 0);
			} else if (rdHour.isSelected()) {
			    priceType = PriceElement.PriceType.time;
			    int antall = Database.count(query.sql, query.args) + persons.size();
			    int hours = Util.getHours(dfFrom.getDate(), dfTo.getDate());
			    price = antall * hours * (priceElementFunction != null && priceElementFunction.getHourPrice() != null
				    ? priceElementFunction.getHourPrice().floatValue() : 0);
			} else {
			    priceType = PriceElement.PriceType.fast;
			}
			if (activityFunction == null
				|| !activityFunction.getFunksjon().equals(function)
				|| activityFunction.getActivityStart().getTime() != dfFrom.getDate().getTime()) {
			    // No calendar activity. Add it.
			    List<Activity> activities = DataObject
				    .load(Activity.class,
					    "select distinct aktivitet.* from aktivitet, aktivitet_funksjon where aktivitet.ordre_id = ? and "
						    + "aktivitet.id = aktivitet_funksjon.aktivitet_id and aktivitet_funksjon.funksjon_id = ?",
					    ordre.getOrdreID(), function.getId());

			    Activity activity = null;
			    if (activities.size() > 0) {
				activity = activities.get(0);
			    } else {
				// No activity found for this order
				activity = new Activity();
				activity.setOrdreId(ordre.getOrdreID());
				activity.create();
				activity.setNavn(function.getName());
				activity.setTidFra(dfFrom.getDate());
				activity.setTidTil(dfTo.getDate());
				activity.save();
			    }
			    // Activity has been created, add the function
			    activityFunction = new ActivityFunction();
			    activityFunction.create(activity.getId(), function.getId(), dfFrom.getDate());
			    activityFunction.setAntall((long) persons.size());
			    activityFunction.setAktivitet(activity);
			    activityFunction.setFunksjon(function);
			    activityFunction.setTilTid(dfTo.getDate());
			    activityFunction.setPrice(price);
			    activityFunction.setPriceType(priceType);
			    if (priceElementFunction != null) {
				activityFunction.setPriceElementID(priceElementFunction.getId());
			    }
			    activityFunction.save();
			    for (int i = 0; i < persons.size(); i++) {
				Person person = persons.get(i);
				ActivityPerson activityPerson = new ActivityPerson();
				activityPerson.create(person, activityFunction.getAktivitet(), function,
					dfFrom.getDate());
				activityPerson.setTilTid(dfTo.getDate());
				activityPerson.save();
			    }
			} else {
			    // We have a calendar activity. Add the persons
			    for (int i = 0; i < persons.size(); i++) {
				Person person = persons.get(i);
				ActivityPerson activityPerson = new ActivityPerson();
				activityPerson.create(person, activityFunction.getAktivitet(), function,
					dfFrom.getDate());
				activityPerson.setTilTid(dfTo.getDate());
				activityPerson.save();
			    }
			    if (priceElementFunction != null) {
				activityFunction.setPriceElementID(priceElementFunction.getId());
			    }
			    activityFunction.setPrice(price);
			    activityFunction.setPriceType(priceType);
			    activityFunction.save();
			    activityFunction.updateAntall(persons.size());
			}
			DatabaseWatcher.getInstance().reload(ActivityPerson.class);
			AddPersonDialog.this.dispose();
		    } catch (DatabaseException e) {
			GuiUtil.showError(e);
		    }
		}
	    }, true);
	}
	else if (e.getSource() == btnCancel) {
	    dispose();
	}
	else if (e.getSource() == cmbPrices) {
	    final PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
	    if (priceElementFunction != null) {
		if (priceElementFunction.getHourPrice() != null) {
		    rdHour.setSelected(true);
		    actionPerformed(new ActionEvent(rdHour, 0, null));
		} else if (priceElementFunction.getDayPrice() != null) {
		    rdDay.setSelected(true);
		    actionPerformed(new ActionEvent(rdDay, 0, null));
		} else {
		    rdFast.setSelected(true);
		    actionPerformed(new ActionEvent(rdFast, 0, null));
		}
		rdHour.setEnabled(priceElementFunction.getHourPrice() != null);
		rdDay.setEnabled(priceElementFunction.getDayPrice() != null);
	    }
	}
	else if (e.getSource() == rdHour) {
	    final PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
	    if (priceElementFunction != null) {
		txtSats.setText(priceElementFunction.getHourPrice()==null?"":TextUtil.format(priceElementFunction.getHourPrice().floatValue()));
	    }
	}
	else if (e.getSource() == rdDay) {
	    final PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
	    if (priceElementFunction != null) {
		txtSats.setText(priceElementFunction.getDayPrice()==null?"":TextUtil.format(priceElementFunction.getDayPrice().floatValue()));
	    }
	}
	else if (e.getSource() == rdFast) {
	    final PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
	    if (priceElementFunction != null) {
		txtSats.setText(priceElementFunction.getFixedPrice()==null?"":TextUtil.format(priceElementFunction.getFixedPrice().floatValue()));
	    }
	}
	txtPrice.setEnabled(rdFast.isSelected());
    }
    
    /**
     * Function selected.
     *
     * @param function the function
     */
    private void functionSelected(final Function function) {
	priceModel.clear();
	activityFunction = null;
	if (function != null) {
	    new Thread(new Runnable() {
		
		@Override
		public void run() {
		    try {
			final List<PriceElementFunction> prices = DataObject.load(PriceElementFunction.class,
				"select * from priselement, priselement_funksjon where "
					+ "priselement_funksjon.funksjon_id = ? and "
					+ "priselement_funksjon.priselement_id = priselement.id", function.getId());

			// Preload all activity functions for this function
			final List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class,
				ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ? and fun.id = ?", Connection
					.getInstance().getPartner().getPartnerID(), ordre.getOrdreID(),
				function.getId());

			SwingUtilities.invokeLater(new Runnable() {
			    
			    /*
			     * (non-Javadoc)
			     * 
			     * @see java.lang.Runnable#run()
			     */
			    @Override
			    public void run() {
				if (prices.size() > 0) {
				    priceModel.addAll(prices);
				    cmbPrices.setSelectedIndex(0);
				}
				// Check for activityFunctions
				if (activityFunctions.size() > 0) {
				    activityFunction = activityFunctions.get(0);
				    dfFrom.setDate(activityFunction.getFraTid());
				    dfTo.setDate(activityFunction.getTilTid());
				    switch (activityFunction.getPriceType()) {
				    case dag:
					rdDay.setSelected(true);
					break;
				    case fast:
					rdFast.setSelected(true);
					txtPrice.setValue(activityFunction.getPrice());
					break;
				    case time:
					rdHour.setSelected(true);
					break;
				    default:
					break;
				    }
				    if (activityFunction.getPriceElementID() != null && prices.size() > 0) {
					for (int i = 0; i < prices.size(); i++) {
					    PriceElementFunction priceElementFunction = prices.get(i);
					    if (priceElementFunction.getId().equals(activityFunction.getPriceElementID())) {
						cmbPrices.setSelectedIndex(i);
						break;
					    }
					}
				    }
				}
			    }
			});
		    } catch (DatabaseException e) {
			GuiUtil.showError(e);
		    }
		}
	    }).start();
	}
    }
    
    /**
     * Display.
     */
    public void display() {
	setSize(370, 200);
	GuiUtil.center(this);
	setVisible(true);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
	try {
	    // Load the dates for this order
	    List<Show> shows = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where "
		    + "ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id order by dato, kl",
		    ordre.getOrdreID());
	    if (shows.size() > 0) {
		final Show show = shows.get(0);
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			dfFrom.setDate(Util.merge(show.getDato(), show.getTidspunkt()));
			dfTo.setDate(Util.merge(show.getDato(), show.getEndDateTime()));
		    }
		});
	    } else {
		// no show found, use today from 19:00 to 21:00
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			dfFrom.setDate(Util.merge(new Date(), Util.getTime("19:00")));
			dfTo.setDate(Util.merge(new Date(), Util.getTime("21:00")));
		    }
		});
	    }
	    StringBuffer ids = new StringBuffer();
	    for (int i = 0; i < persons.size(); i++) {
		Person person = persons.get(i);
		ids.append(String.valueOf(person.getId()));
		if (i < persons.size() - 1) {
		    ids.append(",");
		}
	    }

	    List<DefaultDataObject> functionList = DataObject
		    .load(DefaultDataObject.class,
			    String.format(
				    "select funksjon.id, count(*) as antall from funksjon, person_funksjon where "
					    + "person_funksjon.person_id in (%s) and "
					    + "person_funksjon.ordre_id = 0 and "
					    + "person_funksjon.funksjon_id = funksjon.id group by person_funksjon.funksjon_id having antall = ?",
				    ids.toString()), persons.size());
	    if (functionList.size() > 0) {
		ids = new StringBuffer();
		for (int i = 0; i < functionList.size(); i++) {
		    DefaultDataObject dataObject = functionList.get(i);
		    ids.append(String.valueOf(dataObject.getValue("id")));
		    if (i < functionList.size() - 1) {
			ids.append(",");
		    }
		}
		final List<Function> functions = DataObject.load(Function.class,
			String.format("select * from funksjon where id in (%s)", ids.toString()));
		if (functions.size() > 0) {
		    SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			    model.addAll(functions);
			    cmbFunctions.setSelectedIndex(0);
			}
		    });
		}
	    }
	} catch (DatabaseException e) {
	    GuiUtil.showError(e);
	}
    }
    
    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:grow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel pnlInfo = new JPanel();
        pnlInfo.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlInfo, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opplysninger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFrom = new JLabel();
        lblFrom.setText("Fra");
        pnlInfo.add(lblFrom, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTo = new JLabel();
        lblTo.setText("Til");
        pnlInfo.add(lblTo, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbFunctions = new JComboBox();
        pnlInfo.add(cmbFunctions, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateTimeField2();
        pnlInfo.add(dfFrom, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateTimeField2();
        pnlInfo.add(dfTo, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlPrices = new JPanel();
        pnlPrices.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlPrices, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlPrices.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Priser", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        rdFast = new JRadioButton();
        rdFast.setText("Fast");
        pnlPrices.add(rdFast, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rdHour = new JRadioButton();
        rdHour.setText("Time");
        pnlPrices.add(rdHour, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rdDay = new JRadioButton();
        rdDay.setText("Dag");
        pnlPrices.add(rdDay, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbPrices = new JComboBox();
        pnlPrices.add(cmbPrices, new CellConstraints(3, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPrice = new VerifyNumberTextField();
        pnlPrices.add(txtPrice, new CellConstraints(3, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPrices = new JLabel();
        lblPrices.setText("Pris");
        pnlPrices.add(lblPrices, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblSats = new JLabel();
        lblSats.setText("Sats");
        pnlPrices.add(lblSats, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtSats = new JTextField();
        txtSats.setEditable(false);
        txtSats.setHorizontalAlignment(JTextField.RIGHT);
        pnlPrices.add(txtSats, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final Container pnlButtons = new JPanel();
        pnlButtons.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        main.add(pnlButtons, new CellConstraints(1, 3, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }
    
    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
    
}
