/*
 * Combo box listing the reports the connected user may run. On connect it instantiates each
 * configured report class, keeps those Connection.isAuthorized accepts and selects the first; on
 * disconnect it falls back to a shared empty model. It is enabled only while the selected partner
 * equals the connection's partner. Callers such as SaveReportAction read the choice through
 * getReport, getNumberOfReports and needsSelectShow.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.reports.Report;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ReportSelector extends JComboBox implements ConnectionListener, PartnerSelectionListener {
    /**
     * Static, so every selector shares this one empty model while disconnected.
     */
    private final static Model EMPTY_MODEL = new Model(new ArrayList());
    private Model model;
    private Class[] reports;

    public ReportSelector(Class[] reports) {
        this.reports = reports;
        model = EMPTY_MODEL;
        setPreferredSize(new Dimension(200, 20));
        Connection.getInstance().addConnectionListener(this);
    }

    public void connect() throws Exception {
        ArrayList<Report> reportList = new ArrayList<Report>();
        for (int i = 0; i < reports.length; i++) {
            Class reportClass = reports[i];
            // Each class needs an accessible no-argument constructor; any failure here propagates
            // out of connect before the model is replaced, so the old model stays in place.
            Report report = (Report) reportClass.newInstance();
            if (Connection.isAuthorized(report))
                reportList.add(report);
        }
        model = new Model(reportList);
        setModel(model);
        // Skipped for an empty list because JComboBox rejects index 0 when it has no items.
        if (reportList.size() > 0) {
            setSelectedIndex(0);
        }
    }

    /**
     * The field model is reset to the empty model, so getNumberOfReports and getReport report no
     * reports after disconnect.
     */
    public void disconnect() {
        model = EMPTY_MODEL;
        setModel(model);
    }

    public String getDescription() {
        return "Rapporter";
    }

    public int getNumberOfReports() {
        return model.getSize();
    }

    public void partnerSelected(PartnerSelectionEvent event) {
        setEnabled(event.getPartner() != null && event.getPartner().equals(Connection.getInstance().getPartner()));
    }

    public boolean needsSelectShow() {
        // False while disconnected or with no selection, so callers need not fetch a report first.
        return Connection.getInstance().isConnected() && getSelectedIndex() >= 0 &&
                ((Report) model.getElementAt(getSelectedIndex())).needsSelectShow();
    }

    public Report getReport() {
        return model.getSize() == 0 ? null : (Report) model.getElementAt(getSelectedIndex());
    }

    private static class Model extends AbstractListModel implements ComboBoxModel {
        /**
         * The initial empty list is replaced by the list passed to the constructor, which is kept
         * by reference.
         */
        private ArrayList data = new ArrayList();
        private Object selectedItem;

        public int getSize() {
            return data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }

        public void setSelectedItem(Object anItem) {
            selectedItem = anItem;
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        public Model(ArrayList data) {
            this.data = data;
        }
    }
}
