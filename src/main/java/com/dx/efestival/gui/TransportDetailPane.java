package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.DateTimeListener;
import com.dx.gui.TimeField;
import com.dx.gui.TimeFieldChange;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.dx.gui.proxies.Proxies;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Pane for details about transport activities.
 */
public class TransportDetailPane implements DetailPage<TransportActivity>, ChangeListener, DateTimeListener,
        ActionListener {
    private ArrayList<ChangeListener> listeners;
    private JPanel main;
    private JTextField txtName;
    private DateField dfDate;
    private JTextField txtLocationFrom, txtLocationTo;
    private TimeField tfFrom;
    private JTextArea txtDescription;
    private VerifyNumberTextField txtPassengers, txtLoad;
    private DXComboBox cmbShow;
    private VerifyNumberTextField nbrDuration;
    private JCheckBox chkShowAll;
    private ArrayList<Change> changes;
    private TransportActivity transportActivity;
    private ComboModel model;
    private ComboBoxChange comboChange;

    public TransportDetailPane() {
        listeners = new ArrayList<ChangeListener>();
        changes = new ArrayList<Change>();
        changes.add(new TxtChange(txtName, this));
        changes.add(new TxtChange(txtLocationFrom, this));
        changes.add(new TxtChange(txtLocationTo, this));
        changes.add(new TxtChange(txtPassengers, this));
        changes.add(new TxtChange(txtLoad, this));
        changes.add(new TimeFieldChange(tfFrom, this));
        changes.add(new TxtChange(nbrDuration, this));
        changes.add(new TxtChange(txtDescription, this));
        changes.add(new DateFieldChange(dfDate));
        comboChange = new ComboBoxChange(cmbShow, this);
        changes.add(comboChange);
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);
        model = new ComboModel();
        cmbShow.setModel(model);
        dfDate.addDateTimeListener(this);
        chkShowAll.addActionListener(this);
    }

    public boolean validateValues() throws DatabaseException {
        return true;
    }

    public String getName() {
        return "Detailjer";
    }

    public JComponent getComponent() {
        return main;
    }

    public void select(TransportActivity object) {
        transportActivity = object;
        if (object != null) {
            txtName.setText(object.getNavn());
            txtLocationFrom.setText(object.getFromLocation());
            txtLocationTo.setText(object.getToLocation());
            dfDate.setDate(Util.ensureDate(object.getActivityStart()));
            Date start = object.getActivityStart();
            tfFrom.setDate(Util.ensureTime(start, true));
            Date end = object.getTidTil();
            int minutes = (int) ((end.getTime() - start.getTime()) / 1000 / 60);
            nbrDuration.setValue(minutes);
            txtDescription.setText(object.getDescription());
            DatabaseWatcher.getInstance().release(model);
            model.clear();
            cmbShow.clearSelection();
            cmbShow.setName("Fjern");
            txtPassengers.setText(String.valueOf(object.getPassengers()));
            txtLoad.setText(String.valueOf(object.getGoods()));
            loadAndSelectShow();
        } else {
            txtName.setText("");
            txtLocationFrom.setText("");
            txtLocationTo.setText("");
            tfFrom.setDate(null);
            nbrDuration.setValue(null);
            dfDate.setDate(new Date());
            cmbShow.clearSelection();
            txtLoad.setText("0");
            txtPassengers.setText("0");
            txtDescription.setText("");
        }
        clearChanges();
    }

    private void loadAndSelectShow() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Long frsID = transportActivity.getFrsId();
                    final Object selectedShow = cmbShow.getSelectedItem();
                    if (chkShowAll.isSelected())
                        model.loadSynched(Show.class, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and ixshow.frs_id = " + "ixshow_sale.ixshow_id order by tittel", ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
                    else
                        model.loadSynched(Show.class, "select * from ixshow, ixshow_sale where (ixshow.dato = ? or ixshow" + ".frs_id = ?) and ixshow.ordre_id = ? and ixshow.frs_id = " + "ixshow_sale.ixshow_id order by tittel", Util.ensureDate(dfDate.getDate()), frsID, ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
                    final Long fFrsID = frsID;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (selectedShow != null) {
                                if (!model.contains(selectedShow))
                                    model.add(selectedShow);
                                model.select(((Show) selectedShow).getShowID());
                            } else {
                                if (fFrsID != null)
                                    model.select(fFrsID);
                            }
                            comboChange.clearChanges();
                            Proxies.getInstance().update();
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    public void saveValues() throws DatabaseException {
        transportActivity.setNavn(txtName.getText());
        transportActivity.setFromLocation(txtLocationFrom.getText());
        transportActivity.setToLocation(txtLocationTo.getText());
        transportActivity.setBeskrivelse(txtDescription.getText());
        Date from = Util.merge(dfDate.getDate(), tfFrom.getDate());
        transportActivity.setTidFra(from);
        transportActivity.setTidTil(Util.add(from, Calendar.MINUTE, nbrDuration.getValue() != null ? nbrDuration.getValue().intValue() : 0));
        if (cmbShow.getSelectedItem() != null) {
            Show show = (Show) cmbShow.getSelectedItem();
            transportActivity.setFrsId(show.getShowID());
        }
        transportActivity.setPassengers(txtPassengers.getText().length() > 0 ? Integer.valueOf(txtPassengers.getText
                ()) : 0);
        transportActivity.setGoods(txtLoad.getText().length() > 0 ? Integer.valueOf(txtLoad.getText()) : 0);
    }

    public String getAdditionalInformation() {
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
    }

    public void cleanup() {
        DatabaseWatcher.getInstance().release(model);
    }

    public void changed(TransportActivity object) {

    }

    public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged())
                return true;
        }
        return false;
    }

    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            changes.get(i).clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void doRequestFocus() {
        txtName.requestFocusInWindow();
    }

    public void change(Change change) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).change(change);
        }
    }

    public String getDescription() {
        String name = txtName.getText();
        if (name.trim().length() > 0)
            return name;
        return "Ny";
    }

    public void objectChanged(TransportActivity transportActivity) {
        if (this.transportActivity != null && this.transportActivity.equals(transportActivity)) {
            select(transportActivity);
        }
    }

    public void objectDeleted(TransportActivity transportActivity) {
        if (this.transportActivity != null && this.transportActivity.equals(transportActivity)) {
            select(null);
        }
    }

    public void dateTimeChanged(Object source) {
        if (!chkShowAll.isSelected())
            loadAndSelectShow();
    }

    public void actionPerformed(ActionEvent e) {
        loadAndSelectShow();
    }

    private class ComboModel extends DXDataObjectComboModel {
        public void select(long frsID) {
            for (int i = 0; i < data.size(); i++) {
                Show show = (Show) data.get(i);
                if (show.getShowID() == frsID) {
                    cmbShow.setSelectedItem(show);
                    break;
                }
            }
        }

        public boolean contains(Object selectedShow) {
            return data.contains(selectedShow);
        }
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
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
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "fill:d:noGrow,top:4dlu:noGrow,fill:max(d;4px):grow"));
        final JPanel pnlAssignment = new JPanel();
        pnlAssignment.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px" + "):noGrow,left:4dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow," + "left:4dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow," + "top:4dlu:noGrow,center:p:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlAssignment, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlAssignment.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Oppdrag", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName = new JLabel();
        lblName.setText("Navn");
        pnlAssignment.add(lblName, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtName = new JTextField();
        pnlAssignment.add(txtName, new CellConstraints(3, 3, 11, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblDate = new JLabel();
        lblDate.setText("Dato");
        pnlAssignment.add(lblDate, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfDate = new DateField();
        pnlAssignment.add(dfDate, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblFrom = new JLabel();
        lblFrom.setText("Fra kl");
        pnlAssignment.add(lblFrom, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        tfFrom = new TimeField();
        pnlAssignment.add(tfFrom, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblDuration = new JLabel();
        lblDuration.setText("Varighet");
        pnlAssignment.add(lblDuration, new CellConstraints(9, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLocationFrom = new JLabel();
        lblLocationFrom.setText("Fra");
        pnlAssignment.add(lblLocationFrom, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLocationTo = new JLabel();
        lblLocationTo.setText("Til");
        pnlAssignment.add(lblLocationTo, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtLocationFrom = new JTextField();
        pnlAssignment.add(txtLocationFrom, new CellConstraints(3, 11, 11, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtLocationTo = new JTextField();
        pnlAssignment.add(txtLocationTo, new CellConstraints(3, 13, 11, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblShow = new JLabel();
        lblShow.setText("Arrangement");
        pnlAssignment.add(lblShow, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbShow = new DXComboBox();
        pnlAssignment.add(cmbShow, new CellConstraints(3, 7, 11, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        nbrDuration = new VerifyNumberTextField();
        pnlAssignment.add(nbrDuration, new CellConstraints(11, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkShowAll = new JCheckBox();
        chkShowAll.setText("Vis alle");
        pnlAssignment.add(chkShowAll, new CellConstraints(3, 9, 9, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlLoad = new JPanel();
        pnlLoad.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:100px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlLoad, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlLoad.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblPassengers = new JLabel();
        lblPassengers.setText("Passasjerer");
        pnlLoad.add(lblPassengers, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLoad = new JLabel();
        lblLoad.setText("Kolli");
        pnlLoad.add(lblLoad, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPassengers = new VerifyNumberTextField();
        pnlLoad.add(txtPassengers, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtLoad = new VerifyNumberTextField();
        pnlLoad.add(txtLoad, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlDescription = new JPanel();
        pnlDescription.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(pnlDescription, new CellConstraints(1, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlDescription.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane spDescription = new JScrollPane();
        pnlDescription.add(spDescription, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtDescription = new JTextArea();
        spDescription.setViewportView(txtDescription);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
