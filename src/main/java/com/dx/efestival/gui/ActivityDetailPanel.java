package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.model.Activity;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.CustomFocusTraversalPolicy;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeFieldChange;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.SearchableCombo;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ActivityDetailPanel implements DetailPage<Activity>, ChangeListener {
    private final CheckboxChange changeHoldSal;
    private final DateTimeFieldChange changeDate;
    private final ComboBoxChange changeLocation;
    private EfestivalWindow window;
    private JTextField txtName;
    private JTextArea txtDescription;
    private DateTimeField2 dfFrom;
    private DateTimeField2 dfTo;
    private SearchableCombo cmbLocation;
    private JCheckBox chkHoldsSal;
    private ArrayList<ChangeListener> changeListeners;
    private ArrayList<Change> changes;
    private Activity activity;
    private JPanel main;
    private SalModel salModel;
    private final FromToDateTimeFieldHandler dateTimeHandler;

    public ActivityDetailPanel() {
        $$$setupUI$$$();
        changeListeners = new ArrayList<ChangeListener>();
        changes = new ArrayList<Change>();
        salModel = new SalModel();

        main.setBorder(new EmptyBorder(3,3,3,3));

        changes.add(new TxtChange(txtName, this));
        changeLocation = new ComboBoxChange(cmbLocation, this);
        changes.add(changeLocation);
        changes.add(new TxtChange(txtDescription, this));
        changes.add(new TxtChange(cmbLocation.getTextField(), this));
        changeDate = new DateTimeFieldChange(dfFrom, this);
        changes.add(changeDate);
        changes.add(new DateTimeFieldChange(dfTo, this));
        changeHoldSal = new CheckboxChange(chkHoldsSal, this);
        changes.add(changeHoldSal);

        dfFrom.setAllowNull(true);
        dfTo.setAllowNull(true);
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);

        main.setFocusCycleRoot(true);
        main.setFocusTraversalPolicyProvider(true);
        main.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(txtName,
                dfFrom.getDateField().getTextField(),
                dfFrom.getTimeField(),
                dfTo.getDateField().getTextField(),
                dfTo.getTimeField(),
                cmbLocation,
                txtDescription));

        salModel.load(Sal.class, "select * from Sal where p_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
        cmbLocation.setModel(salModel);
        dateTimeHandler = new FromToDateTimeFieldHandler(dfFrom, dfTo);
    }

    public boolean validateValues() throws DatabaseException {
        Object sal = cmbLocation.getSelectedItem();
        if (sal instanceof Sal && chkHoldsSal.isSelected() && (changeDate.isChanged() || changeHoldSal.isChanged() || changeLocation.isChanged())) {
            String crashing = EfestivalTools.isSalAvailable(dfFrom.getDate(), dfFrom.getDate(), ((Sal) sal).getId(), activity.getFrsId(), activity.getId());
            if (crashing != null) {
                return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), TextUtil.formatWidthAsHtml(String.format("Dette krasjer med %s i denne salen på dette tidspunktet. Vil du fortsette?", crashing), 60),"Dobbelbooking", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            }
        }
        return true;
    }

    public String getName() {
        return "Detaljer";
    }

    public JComponent getComponent() {
        return main;
    }

    public void select(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            txtName.setText(activity.getNavn());
            cmbLocation.setSelectedIndex(-1);
            cmbLocation.setSelectedItem(null);
            if (activity.getSalID() != null) {
                int index = salModel.index(activity.getSalID());
                if (index >= 0) {
                    cmbLocation.setSelectedIndex(index);
                    cmbLocation.setSelectedItem(salModel.getElementAt(index));
                }
            } else {
                cmbLocation.setText(activity.getLokasjon());
            }
            txtDescription.setText(activity.getBeskrivelse());
            try {
                dateTimeHandler.stopHandling();
                dfFrom.setDate(activity.getTidFra());
                dfTo.setDate(activity.getTidTil());
            } finally {
                dateTimeHandler.startHandling();
            }
            chkHoldsSal.setSelected(activity.isHoldsSal());
        } else {
            txtName.setText("");
            cmbLocation.setSelectedIndex(-1);
            cmbLocation.setSelectedItem(null);
            cmbLocation.setText("");
            txtDescription.setText("");
            final Date date = new Date();
            dfFrom.setDate(date);
            dfTo.setDate(date);
            chkHoldsSal.setSelected(false);
        }
        dateTimeHandler.reset();
        clearChanges();
    }

    public void saveValues() throws DatabaseException {
            // Sjekk om fra-datoen er endret, og flytt i så fall alle funksjonæraktiviteter like mye.
            long diff = (dfFrom.getDate().getTime() - activity.getTidFra().getTime()) / 1000; // sekunder.
            activity.setTidFra(dfFrom.getDate());
            Date f = dfFrom.getDate();
            Date t = dfTo.getDate();
            if (f.getTime() > t.getTime()) {
                GuiUtil.showInfo("Feil med dato", "Til dato er mindre enn fra dato, korrigerer til dato.");
                Calendar c = Calendar.getInstance();
                c.setTime(t);
                c.add(Calendar.DATE, 1);
                dfTo.setDate(c.getTime());
            }
            activity.setTidTil(dfTo.getDate());
            activity.setNavn(txtName.getText());

            Sal sal = (Sal) cmbLocation.getSelectedItem();
            if (sal != null) {
                activity.setSalID(sal.getId());
                activity.setLokasjon(cmbLocation.getText());
            } else {
                activity.setLokasjon(cmbLocation.getText());
                activity.setSalID(null);
            }
            activity.setBeskrivelse(txtDescription.getText());
            activity.setHoldsSal(chkHoldsSal.isSelected());

            if (diff != 0) {
                ActivityLog.getInstance().add(String.format("ActivityPanel: flyttet %s:%d fra %s til %s", txtName.getText(), activity.getId(), activity.getActivityStart().toString(), dfFrom.getDate().toString()));
            }

            // flytt også alle funksjonæraktiviteter som er knyttet til denne aktiviteten
            Database.execute("update aktivitet_funksjon set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id = ?", diff, diff, activity.getId());
            Database.execute("update aktivitet_person set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id = ?", diff, diff, activity.getId());
    }

    public String getAdditionalInformation() {
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    public void cleanup() {
        dateTimeHandler.cleanup();
        DatabaseWatcher.getInstance().release(salModel);
    }

    public void changed(Activity object) {
        if (object != null && object.equals(activity)) {
            dfFrom.setDate(object.getTidFra());
            dfTo.setDate(object.getTidTil());
            if (activity.getSalID() != null) {
                cmbLocation.setSelectedIndex(salModel.index(activity.getSalID()));
                cmbLocation.setSelectedItem(salModel.getElementAt(salModel.index(activity.getSalID())));
            } else {
                cmbLocation.setText(activity.getLokasjon());
            }
            txtDescription.setText(object.getDescription());
            txtName.setText(object.getNavn());
            clearChanges();
        }
    }

    public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) return true;
        }
        return false;
    }

    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void change(Change change) {
        for (int i = 0; i < changeListeners.size(); i++) {
            ChangeListener changeListener = changeListeners.get(i);
            changeListener.change(change);
        }
    }

    public String getDescription() {
        return txtName.getText();
    }

    private class SalModel extends DXDataObjectComboModel {
        /**
         * Hvilket nummer har sal med "id" i modellen.
         */
        public int index(long id) {
            for (int i = 0; i < data.size(); i++) {
                Sal sal = (Sal) data.get(i);
                if (sal.getId() == id) return i;
            }
            return -1;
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
        main.setLayout(new FormLayout("fill:222px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,center:max(d;4px):grow"));
        final JPanel pnlDescription;
        pnlDescription = new JPanel();
        pnlDescription.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(pnlDescription, new CellConstraints(3, 1, 1, 2, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlDescription.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane spDescription;
        spDescription = new JScrollPane();
        pnlDescription.add(spDescription, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtDescription = new JTextArea();
        spDescription.setViewportView(txtDescription);
        final JPanel pnlInfo;
        pnlInfo = new JPanel();
        pnlInfo.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:3dlu:noGrow,center:18px:noGrow,top:3dlu:noGrow,center:17px:noGrow,top:3dlu:noGrow,center:max(d;4px):noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlInfo, new CellConstraints(1, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Info", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName;
        lblName = new JLabel();
        lblName.setText("Navn");
        pnlInfo.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtName = new JTextField();
        pnlInfo.add(txtName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblFrom;
        lblFrom = new JLabel();
        lblFrom.setText("Fra");
        pnlInfo.add(lblFrom, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTo;
        lblTo = new JLabel();
        lblTo.setText("Til");
        pnlInfo.add(lblTo, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLocation;
        lblLocation = new JLabel();
        lblLocation.setText("Lokasjon");
        pnlInfo.add(lblLocation, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbLocation = new SearchableCombo();
        pnlInfo.add(cmbLocation, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateTimeField2();
        pnlInfo.add(dfFrom, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateTimeField2();
        pnlInfo.add(dfTo, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkHoldsSal = new JCheckBox();
        chkHoldsSal.setText("Beslaglegger lokasjon");
        pnlInfo.add(chkHoldsSal, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
