/*
 * Builds a Swing detail page that edits one TransportVehicle. The constructor lays out the form
 * through setupUi, groups the radio buttons, wraps each input in a Change tracker, and attaches
 * database-backed combo models for suppliers and drivers. select copies a vehicle's fields into
 * the controls, or resets them to defaults for null, and then clears the trackers so that
 * isChanged reports only later edits. saveValues writes the controls back into the vehicle last
 * passed to select, so select must run before it. Trackers report edits to change, which forwards
 * them to registered listeners, and cleanup releases both combo models from the DatabaseWatcher.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.ButtonGroupChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Acts as a DetailPage, as the ChangeListener for its own trackers, and as a Comparator used only
 * to match a driver ID against Person rows in the driver combo model.
 */
public class VehicleDetailPage implements DetailPage, ChangeListener, Comparator {

    /**
     * Root panel built by setupUi and returned by both getComponent and $$$getRootComponent$$$.
     */
    private JPanel main;
    private JTextField txtName;
    private JTextField txtDescription;
    private JTextField txtRegistration;
    private JRadioButton rdCertificateB;
    private JRadioButton rdCertificateBE;
    private JRadioButton rdCertificateC1;
    private JRadioButton rdCertificateC1E;
    private JRadioButton rdCertificateC;
    private JRadioButton rdCertificateCE;
    private JRadioButton rdCertificateD1;
    private JRadioButton rdCertificateD1E;
    private JRadioButton rdCertificateD;
    private JRadioButton rdCertificateDE;
    private JRadioButton rdTypeGoods;
    private JRadioButton rdTypePerson;
    private JRadioButton rdTypeKombi;
    private JRadioButton rdSizeSmall;
    private JRadioButton rdSizeMedium;
    private JRadioButton rdSizeLarge;
    private JTextArea txtNote;
    /**
     * Supplier combo filled from cmbLeverandorModel; select and saveValues do not read or write
     * it, but its tracker still counts toward isChanged.
     */
    private DXComboBox cmbLeverandor;
    private VerifyNumberTextField txtLoad;
    private VerifyNumberTextField txtPassengers;
    private JComboBox cmbDriver;
    private EfestivalWindow window;
    /**
     * One tracker per radio group or input; isChanged and clearChanges walk this list in insertion
     * order.
     */
    private ArrayList<Change> changes;
    /**
     * Receivers of every Change reported through change; duplicates are kept, so a listener added
     * twice is notified twice.
     */
    private ArrayList<ChangeListener> listeners;
    /**
     * Vehicle currently shown; it is null after select(null), and saveValues dereferences it
     * without a check.
     */
    private TransportVehicle vehicle;
    /**
     * Driver combo model, kept as a field so that select can look up an index in it and cleanup
     * can release it.
     */
    private DXDataObjectComboModel driverModel;
    private DXDataObjectComboModel cmbLeverandorModel;

    public VehicleDetailPage() {
        // setupUi must run first, because every following line dereferences components that it
        // creates.
        setupUi();
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();
        main.setBorder(new EmptyBorder(3, 3, 3, 3));
        // groupButtons makes the ten licence buttons mutually exclusive, and the single
        // ButtonGroupChange then tracks the whole group as one unit.
        changes.add(new ButtonGroupChange(GuiUtil.groupButtons(new JRadioButton[]{rdCertificateB, rdCertificateBE, rdCertificateC, rdCertificateC1, rdCertificateC1E, rdCertificateCE, rdCertificateD, rdCertificateDE, rdCertificateD1, rdCertificateD1E}), this));
        changes.add(new ButtonGroupChange(GuiUtil.groupButtons(new JRadioButton[]{rdTypeGoods, rdTypeKombi, rdTypePerson}), this));
        changes.add(new ButtonGroupChange(GuiUtil.groupButtons(new JRadioButton[]{rdSizeLarge, rdSizeMedium, rdSizeSmall}), this));
        // Each text input, including the note area and both numeric fields, gets its own TxtChange
        // with this page as its listener.
        changes.add(new TxtChange(txtName, this));
        changes.add(new TxtChange(txtRegistration, this));
        changes.add(new TxtChange(txtDescription, this));
        changes.add(new ComboBoxChange(cmbLeverandor, this));
        changes.add(new TxtChange(txtLoad, this));
        changes.add(new TxtChange(txtPassengers, this));
        changes.add(new TxtChange(txtNote, this));
        changes.add(new ComboBoxChange(cmbDriver, this));
        // Line wrapping is configured only on the note area, which is the one multi-line input.
        GuiUtil.configureLineWrap(txtNote);

        cmbLeverandor.setName("Fjern");
        // Loads Supplier rows whose partner_id matches the connected partner and whose
        // ikke_leverandor flag is false.
        cmbLeverandorModel = new DXDataObjectComboModel(Supplier.class, "select * from leverandor where partner_id = ? and not ikke_leverandor", Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        cmbLeverandor.setModel(cmbLeverandorModel);
        // Loads each Person of the current partner at most once. A person qualifies when, through
        // person_funksjon, they hold a funksjon whose standard_funksjon_id equals the literal 1
        // bound below.
        driverModel = new DXDataObjectComboModel(Person.class, "select distinct person.* from person, funksjon, person_funksjon where " +
                "person.partner_id = ? and funksjon.standard_funksjon_id = ? and person.id = person_funksjon.person_id and person_funksjon.funksjon_id = funksjon.id", 
                Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(1));
        cmbDriver.setModel(driverModel);
        // Only the load field is set to accept decimals here, which matches saveValues reading it
        // with doubleValue and the passenger count with intValue.
        txtLoad.setAllowFloating(true);
        
        // Each licence class button gets a tooltip with a short description of the vehicle it
        // covers.
        rdCertificateB.setToolTipText("Personbil");
        rdCertificateBE.setToolTipText("Personbil med tilhenger");
        rdCertificateC1.setToolTipText("Lett lastebil");
        rdCertificateC1E.setToolTipText("Lett lastebil med tilhenger");
        rdCertificateC.setToolTipText("Lastebil");
        rdCertificateCE.setToolTipText("Lastebil med tilhenger");
        rdCertificateD1.setToolTipText("Minibuss");
        rdCertificateD1E.setToolTipText("Minibuss med tilhenger");
        rdCertificateD.setToolTipText("Buss");
        rdCertificateDE.setToolTipText("Buss med tilhenger");
    }

    /**
     * No validation is done here, so saving is never blocked by this page.
     */
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    /**
     * Fixed label for this page, independent of the vehicle shown.
     */
    public String getName() {
        return "Detaljer";
    }

    public JComponent getComponent() {
        return main;
    }

    /**
     * Replaces the shown vehicle. It fills every control from it, or from defaults when it is
     * null, then resets the trackers.
     */
    public void select(DataObject object) {
        vehicle = (TransportVehicle) object;
        // The note is emptied in both branches, and no vehicle field is copied into it.
        txtNote.setText("");
        if (vehicle != null) {
            txtName.setText(vehicle.getName());
            txtRegistration.setText(vehicle.getRegistration());
            txtDescription.setText(vehicle.getDescription());
            // The vehicle's getter name is kept exactly as the model spells it.
            txtLoad.setValue(vehicle.getCapaityGoods());
            txtPassengers.setValue(vehicle.getCapacityPersons());

            // Each enum constant maps to one radio button, and selecting that button deselects the
            // rest of its group.
            switch (vehicle.getSize()) {
                case liten:
                    rdSizeSmall.setSelected(true);
                    break;
                case middels:
                    rdSizeMedium.setSelected(true);
                    break;
                case stor:
                    rdSizeLarge.setSelected(true);
                    break;
            }

            switch (vehicle.getType()) {
                case kombi:
                    rdTypeKombi.setSelected(true);
                    break;
                case personbil:
                    rdTypePerson.setSelected(true);
                    break;
                case varebil:
                    rdTypeGoods.setSelected(true);
                    break;
            }

            switch (vehicle.getCertificate()) {
                case B:
                    rdCertificateB.setSelected(true);
                    break;
                case BE:
                    rdCertificateBE.setSelected(true);
                    break;
                case C1:
                    rdCertificateC1.setSelected(true);
                    break;
                case C1E:
                    rdCertificateC1E.setSelected(true);
                    break;
                case C:
                    rdCertificateC.setSelected(true);
                    break;
                case CE:
                    rdCertificateCE.setSelected(true);
                    break;
                case D:
                    rdCertificateD.setSelected(true);
                    break;
                case DE:
                    rdCertificateDE.setSelected(true);
                    break;
                case D1:
                    rdCertificateD1.setSelected(true);
                    break;
                case D1E:
                    rdCertificateD1E.setSelected(true);
                    break;
            }

            // The current page is passed as the comparator, so a Person row matches when its ID
            // equals the vehicle's driver ID. For example, a driver ID of 7 matches the row whose
            // getId() is 7.
            int index = driverModel.indexOf(vehicle.getDriverID(), this);
            if (index >= 0) {
                cmbDriver.setSelectedIndex(index);
            }
            else {
                // With no matching row, both the index and the item are cleared so that the combo
                // shows no driver.
                cmbDriver.setSelectedIndex(-1);
                cmbDriver.setSelectedItem(null);
            }
        }
        else {
            // Defaults here match the initial selections made in setupUi: size Liten, type Person,
            // licence B, empty text and no driver.
            txtName.setText("");
            txtRegistration.setText("");
            txtDescription.setText("");
            txtLoad.setValue(null);
            txtPassengers.setValue(null);
            rdSizeSmall.setSelected(true);
            rdTypePerson.setSelected(true);
            rdCertificateB.setSelected(true);
            cmbDriver.setSelectedIndex(-1);
            cmbDriver.setSelectedItem(null);
        }
        // Runs last, so the setText and setSelected calls above are treated as the baseline rather
        // than as user edits.
        clearChanges();
    }

    /**
     * Copies the controls into the vehicle last given to select; calling it after select(null)
     * fails on the null vehicle.
     */
    public void saveValues() throws DatabaseException {
        vehicle.setName(txtName.getText());
        vehicle.setDescription(txtDescription.getText());
        vehicle.setRegistration(txtRegistration.getText());
        Number num = txtPassengers.getValue();
        // An empty numeric field becomes 0. For example, a blank passenger field stores 0, and a
        // load of 2.5 stores 2.5.
        vehicle.setCapacityPersons(num != null ? num.intValue() : 0);
        num = txtLoad.getValue();
        vehicle.setCapaityGoods(num != null ? num.doubleValue() : 0);

        // Small is the fallback branch, chosen whenever neither Large nor Medium is selected.
        if (rdSizeLarge.isSelected())
            vehicle.setSize(TransportVehicle.Size.stor);
        else if (rdSizeMedium.isSelected())
            vehicle.setSize(TransportVehicle.Size.middels);
        else
            vehicle.setSize(TransportVehicle.Size.liten);

        // Personbil is the fallback branch, chosen whenever neither Goods nor Kombi is selected.
        if (rdTypeGoods.isSelected())
            vehicle.setType(TransportVehicle.Type.varebil);
        else if (rdTypeKombi.isSelected())
            vehicle.setType(TransportVehicle.Type.kombi);
        else
            vehicle.setType(TransportVehicle.Type.personbil);

        // The selected item comes from driverModel, so it is cast to Person. No selection stores a
        // null driver ID.
        Object driver = cmbDriver.getSelectedItem();
        if (driver != null)
            vehicle.setDriverID(((Person) driver).getId());
        else
            vehicle.setDriverID(null);

        // The licence is checked button by button, and the final branch assigns DE when none of
        // the nine earlier buttons is selected.
        if (rdCertificateB.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.B);
        else if (rdCertificateBE.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.BE);
        else if (rdCertificateC1.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.C1);
        else if (rdCertificateC1E.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.C1E);
        else if (rdCertificateC.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.C);
        else if (rdCertificateCE.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.CE);
        else if (rdCertificateD1.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.D1);
        else if (rdCertificateD1E.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.D1E);
        else if (rdCertificateD.isSelected())
            vehicle.setCertificate(TransportVehicle.Certificate.D);
        else
            vehicle.setCertificate(TransportVehicle.Certificate.DE);
    }

    /**
     * This page supplies no extra information text.
     */
    public String getAdditionalInformation() {
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    /**
     * Both combo models are released from the DatabaseWatcher; call this when the page is
     * discarded.
     */
    public void cleanup() {
        DatabaseWatcher.getInstance().release(driverModel);
        DatabaseWatcher.getInstance().release(cmbLeverandorModel);
    }

    /**
     * Notifications about changed data objects are ignored by this page.
     */
    public void changed(DataObject object) {
    }

    /**
     * Stops at the first tracker reporting an edit, so it returns true if any single field differs
     * from its baseline.
     */
    public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++)
            if (changes.get(i).isChanged())
                return true;
        return false;
    }

    /**
     * Resets every tracker's baseline to the current control values.
     */
    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++)
            changes.get(i).clearChanges();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Receives edits from every tracker, because each was built with this page as its listener,
     * and relays them unchanged to each registered listener in order.
     */
    public void change(Change change) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).change(change);
    }

    public String getDescription() {
        // The untrimmed name is returned when it contains any non-blank character; otherwise the
        // result is "Ny". For example, "  " gives "Ny" and " Van " gives " Van ".
        String name = txtName.getText();
        return name.trim().length() > 0 ? name : "Ny";
    }

    /**
     * Returns 0 only when the first argument is a Long and the second is a Person with the same
     * ID, and 1 in every other case. For example, (7L, person with ID 7) gives 0, while the
     * reversed order gives 1.
     */
    public int compare(Object arg1, Object arg2) {
        if (arg1 instanceof Long && arg2 instanceof Person && ((Person) arg2).getId() == (((Long) arg1)).longValue())
            return 0;
        return 1;
    }

    /**
     * Builds the component tree. main uses a two-column grid: details top left, type top right,
     * certificate middle left, driver middle right, and the note spanning both columns in the
     * bottom row, which grows.
     */
    private void setupUi() {
        this.main = new JPanel();
        // Columns 1 and 3 hold content with a 4dlu gap in column 2. Only the last column and the
        // last row grow, so extra space goes to the right side and to the note.
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,fill:max(d;4px):noGrow,top:4dlu:noGrow,fill:max(d;4px):grow"));
        JPanel detailsPanel;
        detailsPanel = new JPanel();
        // Details grid: labels in column 1; name and description span columns 3 to 7, while row 7
        // puts registration, the supplier label and the supplier combo side by side.
        detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,center:100px:noGrow,left:5dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:100px:noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel lblName;
        lblName = new JLabel();
        lblName.setText("Navn");
        detailsPanel.add(lblName, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtName = new JTextField();
        // Spanning five columns lets the name field reach the right edge, above the supplier
        // combo.
        detailsPanel.add(txtName, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblDescription;
        lblDescription = new JLabel();
        lblDescription.setText("Beskrivelse");
        detailsPanel.add(lblDescription, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblRegistration;
        lblRegistration = new JLabel();
        lblRegistration.setText("Registrering");
        detailsPanel.add(lblRegistration, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtRegistration = new JTextField();
        detailsPanel.add(txtRegistration, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtDescription = new JTextField();
        detailsPanel.add(txtDescription, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblSupplier;
        lblSupplier = new JLabel();
        lblSupplier.setText("Leverandør");
        detailsPanel.add(lblSupplier, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.cmbLeverandor = new DXComboBox();
        detailsPanel.add(cmbLeverandor, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel certificatePanel;
        certificatePanel = new JPanel();
        // Certificate grid of two rows with five buttons each; the odd columns hold buttons and
        // the even 1dlu columns separate them.
        certificatePanel.setLayout(new FormLayout("fill:44px:noGrow,left:1dlu:noGrow,fill:max(d;4px):noGrow,left:1dlu:noGrow,fill:49px:noGrow,left:1dlu:noGrow,fill:47px:noGrow,left:1dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:1dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(certificatePanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        certificatePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Sertifikat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        this.rdCertificateB = new JRadioButton();
        // B starts selected, matching the licence default that select(null) restores.
        rdCertificateB.setSelected(true);
        rdCertificateB.setText("B");
        certificatePanel.add(rdCertificateB, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateBE = new JRadioButton();
        rdCertificateBE.setText("BE");
        certificatePanel.add(rdCertificateBE, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateC1 = new JRadioButton();
        rdCertificateC1.setText("C1");
        certificatePanel.add(rdCertificateC1, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateC1E = new JRadioButton();
        rdCertificateC1E.setText("C1E");
        certificatePanel.add(rdCertificateC1E, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateC = new JRadioButton();
        rdCertificateC.setText("C");
        certificatePanel.add(rdCertificateC, new CellConstraints(9, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateCE = new JRadioButton();
        rdCertificateCE.setText("CE");
        certificatePanel.add(rdCertificateCE, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateD1 = new JRadioButton();
        rdCertificateD1.setText("D1");
        certificatePanel.add(rdCertificateD1, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateD1E = new JRadioButton();
        rdCertificateD1E.setText("D1E");
        certificatePanel.add(rdCertificateD1E, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateD = new JRadioButton();
        rdCertificateD.setText("D");
        certificatePanel.add(rdCertificateD, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdCertificateDE = new JRadioButton();
        rdCertificateDE.setText("DE");
        certificatePanel.add(rdCertificateDE, new CellConstraints(9, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel typePanel;
        typePanel = new JPanel();
        // Type grid: labels in column 1, with type buttons on row 1, size buttons on row 3, and
        // the load and passenger fields on rows 5 and 7.
        typePanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(typePanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        typePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Type", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel lblType;
        lblType = new JLabel();
        lblType.setText("Type");
        typePanel.add(lblType, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblSize;
        lblSize = new JLabel();
        lblSize.setText("Størrelse");
        typePanel.add(lblSize, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdTypeKombi = new JRadioButton();
        rdTypeKombi.setText("Kombi");
        typePanel.add(rdTypeKombi, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdSizeSmall = new JRadioButton();
        // Small starts selected, matching the size default used by select(null).
        rdSizeSmall.setSelected(true);
        rdSizeSmall.setText("Liten");
        typePanel.add(rdSizeSmall, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdSizeMedium = new JRadioButton();
        rdSizeMedium.setText("Middels");
        typePanel.add(rdSizeMedium, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdSizeLarge = new JRadioButton();
        rdSizeLarge.setText("Stor");
        typePanel.add(rdSizeLarge, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblLoad;
        lblLoad = new JLabel();
        lblLoad.setText("Last kubikk");
        typePanel.add(lblLoad, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblPassengers;
        lblPassengers = new JLabel();
        lblPassengers.setText("Passasjerer");
        typePanel.add(lblPassengers, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdTypePerson = new JRadioButton();
        // Person starts selected, matching the type default used by select(null).
        rdTypePerson.setSelected(true);
        rdTypePerson.setText("Person");
        typePanel.add(rdTypePerson, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.rdTypeGoods = new JRadioButton();
        rdTypeGoods.setText("Varebil");
        typePanel.add(rdTypeGoods, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtLoad = new VerifyNumberTextField();
        typePanel.add(txtLoad, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        this.txtPassengers = new VerifyNumberTextField();
        typePanel.add(txtPassengers, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel notePanel;
        notePanel = new JPanel();
        notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        // Spans three columns, so the note sits under both upper columns and fills the growing
        // bottom row.
        main.add(notePanel, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JScrollPane noteScroll;
        noteScroll = new JScrollPane();
        // FILL in both directions lets the scroll pane, and with it the note area, take all of the
        // panel's space.
        notePanel.add(noteScroll, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        this.txtNote = new JTextArea();
        noteScroll.setViewportView(txtNote);
        JPanel driverPanel;
        driverPanel = new JPanel();
        driverPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow"));
        main.add(driverPanel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        driverPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Fast sjåfør", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        // Plain JComboBox whose model is replaced in the constructor with driverModel.
        this.cmbDriver = new JComboBox();
        driverPanel.add(cmbDriver, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as getComponent.
        return main;
    }
}
