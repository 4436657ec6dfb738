/*
 * Shows a customer's open reservations in three columns (reference, count and title). The query
 * runs on a background thread, and the resulting rows are then swapped into the model on the Swing
 * event thread.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Kunde;
import com.dx.gui.DXTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class KundeReservationTable extends DXTable {
    private Model model = new Model();

    public KundeReservationTable() {
        super();
        setModel(model);
        // Called after `setModel`, so the three columns already created from the model remain and
        // can take their headers and widths below.
        setAutoCreateColumnsFromModel(false);
        setAutoResizeMode(AUTO_RESIZE_OFF);

        TableColumnModel columnModel = getColumnModel();
        columnModel.getColumn(0).setHeaderValue("Ref");
        columnModel.getColumn(0).setPreferredWidth(80);
        columnModel.getColumn(1).setHeaderValue("Antall");
        columnModel.getColumn(1).setPreferredWidth(40);
        columnModel.getColumn(2).setHeaderValue("Tittel");
        columnModel.getColumn(2).setPreferredWidth(220);

        setShowGrid(false);
    }

    /**
     * Returns at once. The query runs on a new thread and its errors are shown through the main
     * frame. Passing null empties the table.
     */
    public void update(final Kunde kunde) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    model.update(kunde);
                } catch (DatabaseException e) {
                    MainFrame.showError(e);
                }
            }
        }).start();
    }

    /**
     * Expects a selected row. With none, `getSelectedRow` returns -1 and the list lookup throws.
     */
    public long getSelectedReservationNumber() {
        return model.data.get(getSelectedRow()).getReservationNumber();
    }

    private class Model extends AbstractTableModel {
        private ArrayList<KundeReservasjon> data = new ArrayList<KundeReservasjon>();

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return 3;
        }

        /**
         * Queries on the calling thread, then replaces `data` and fires the change inside
         * `invokeLater`, so the list the table reads is only changed on the event thread.
         */
        public void update(Kunde kunde) throws DatabaseException {
            final List<KundeReservasjon> newReservations = new ArrayList<KundeReservasjon>();
            // Skips the query when the customer is null, so the list swapped in is empty.
            if (kunde != null)
                newReservations.addAll(DataObject.load(KundeReservasjon.class,
                        KundeReservasjon.SQL, kunde.getId(), Connection.getInstance().
                        getPartner().getPartnerID()));

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    data.clear();
                    data.addAll(newReservations);
                    fireTableDataChanged();
                }
            });
        }

        /**
         * The column order here must match the headers set up in the table's constructor.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            KundeReservasjon kundeReservasjon = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return kundeReservasjon.getReservationNumber();
                case 1:
                    return kundeReservasjon.getAntall();
                case 2:
                    return kundeReservasjon.getTittel();
            }

            return null;
        }
    }
}
