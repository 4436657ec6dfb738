/*
 * Shows ebreceipt rows for the current partner in a sortable, searchable table. search passes its
 * filters to the inner model, which clears the rows on the event thread, builds one query with an
 * optional clause per filter, loads the rows and queues them back onto the event thread. The
 * renderer only sets alignment, and getSelectedReceipt maps the view selection back to the loaded
 * receipt.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.gui.SearchAndSortTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class EbreceiptTable extends SearchAndSortTable {

    private Model model = new Model();

    @SuppressWarnings({"unchecked"})
    public EbreceiptTable() {
        setModel(model);
        // Titles and widths follow the index order of Model.getValueAt, so a new column needs
        // matching entries there and in getColumnCount.
        configureColumn(0, "Ref", 50);
        configureColumn(1, "Tittel", 140);
        configureColumn(2, "Dato", 50);
        configureColumn(3, "Kl", 40);
        configureColumn(4, "Kjøpt", 50);
        configureColumn(5, "Kl", 40);
        configureColumn(6, "", 40);
        configureColumn(7, "#", 40);
        configureColumn(8, "Beløp", 50);
        configureColumn(9, "Kortnummer", 100);
        configureColumn(10, "Epost", 200);
        configureColumn(11, "Mobilnr", 200);
        setRenderer(new Renderer());
    }

    public void search(Show show, String cc1, String cc2, String epost, Date date, boolean all, String refNr, SearchEbreceipt.SelectionParameter selection) {
        model.search(show, cc1, cc2, epost, date, all, refNr, selection);
    }

    public Ebreceipt getSelectedReceipt() {
        int row = getSelectedRow();
        // The selected row is a view index, and getOrigRow turns it into the model index before
        // data is read. With no selection (-1) the method returns null.
        return row >= 0 ? model.data.get(getOrigRow(row)) : null;
    }

    private class Renderer extends DefaultTableCellRenderer {

        /**
         * Every branch sets an alignment because this one renderer instance paints many cells, and
         * an alignment would otherwise carry over from the previous cell.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            switch (column) {
                case 2:
                case 3:
                case 4:
                case 5:
                    setHorizontalAlignment(SwingConstants.CENTER);
                    break;
                case 6:
                case 7:
                case 8:
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
                default:
                    setHorizontalAlignment(SwingConstants.LEFT);
            }
            return this;
        }
    }

    private class Model extends AbstractTableModel {

        private ArrayList<Ebreceipt> data = new ArrayList<Ebreceipt>();
        private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        /**
         * Fixed pattern for the SQL date literal, unlike the locale-dependent display formats
         * above.
         */
        private DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return 12;
        }

        public void search(final Show show, final String cc1, final String cc2, final String epost, final Date date, boolean all, String refNr, SearchEbreceipt.SelectionParameter selection) {
            // The clear is queued before the query runs. invokeLater runs tasks in order, so the
            // later addAll never mixes with the previous rows.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int size = data.size();
                    if (size > 0) {
                        data.clear();
                        fireTableDataChanged();
                    }
                }
            });

            String showAppend = show != null ? " and frs_id = " + show.getShowID() : "";
            String ccAppend = "";
            // With both card parts, c_no must equal them joined by three dots; for example, 1234
            // and 5678 give c_no = '1234...5678'. With only the first part the match is a prefix,
            // with only the second a suffix, and blank input counts as absent.
            if (cc1 != null && cc1.trim().length() > 0 && cc2 != null && cc2.trim().length() > 0) {
                ccAppend = String.format(" and c_no =  '%s...%s' ", escape(cc1), escape(cc2));
            } else if (cc1 != null && cc1.trim().length() > 0) {
                ccAppend = String.format(" and c_no like '%s%%' ", escape(cc1));
            } else if (cc2 != null && cc2.trim().length() > 0) {
                ccAppend = String.format(" and c_no like '%%%s' ", escape(cc2));
            }
            String dateAppend = "";
            if (date != null) {
                dateAppend = String.format(" and dato = '%s' ", dbDateFormat.format(date));
            }
            // The reference is typed in hex, the same form column 0 shows; for example, FF becomes
            // id = 255. Non-hex text throws NumberFormatException out of search.
            String refAppned = refNr != null && refNr.trim().length() > 0 ?
                    String.format(" and id = %d", Long.valueOf(refNr, 16)) : "";

            // Without all and without a date, only rows whose fdato is today or later are shown;
            // choosing a date removes that limit.
            String historyAppend = all || date != null ? "" : " and fdato >= date(now()) ";

            String epAppend = epost != null && epost.trim().length() > 0 ? " and mailadr like '%" + escape(epost) + "%' " : "";

            String statusAppend = "";
            // PAYMENT and BOUGHT narrow the rows by t_status, and any other value adds no clause.
            // A null selection throws NullPointerException here.
            switch (selection) {
                case PAYMENT:
                    statusAppend = " and (t_status = 23 or t_status >= 100) ";
                    break;
                case BOUGHT:
                    statusAppend = " and t_status = 23 ";
                    break;
                default:
                    // nothing
            }

            // Empty clauses leave only spaces, so the query stays valid for any mix of filters.
            // partner_id is the only bind parameter, and rows with antall of 0 or less are always
            // excluded.
            String sql = String.format("select * from ebreceipt where partner_id = ? and antall > 0 %s %s %s %s %s %s %s order by id desc",
                    refAppned, showAppend, dateAppend, historyAppend, statusAppend, ccAppend, epAppend);
            try {
                // On DatabaseException an error is shown and the table stays empty after the
                // queued clear.
                final List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, sql,
                        Connection.getInstance().getPartner().getPartnerID());

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        data.addAll(receipts);
                        fireTableDataChanged();
                    }
                });
            } catch (DatabaseException ex) {
                GuiUtil.showError(ex);
            }
        }

        // Escapes user input placed inside a quoted SQL string literal
        private String escape(String value) {
            return value.replace("\\", "\\\\").replace("'", "''");
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Ebreceipt ebreceipt = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // Uppercase hex of the id, the same form the refNr filter parses back.
                    return String.format("%X", ebreceipt.getId());
                case 1:
                    return ebreceipt.getShow();
                case 2:
                    return dateFormat.format(ebreceipt.getFdato());
                case 3:
                    return timeFormat.format(ebreceipt.getFtidspunkt());
                case 4:
                    return dateFormat.format(ebreceipt.getDato());
                case 5:
                    return timeFormat.format(ebreceipt.getTidspunkt());
                case 6:
                    return ebreceipt.getStatus();
                case 7:
                    return ebreceipt.getAntall();
                case 8:
                    return TextUtil.format(ebreceipt.getTotam());
                case 9:
                    return ebreceipt.getCc();
                case 10:
                    return ebreceipt.getMailAddr();
                default:
                    return ebreceipt.getMobileNumber();
            }
        }
    }

}
