/*
 * Lets a user find registration tickets for the current show and send the checked ones to the
 * owning StartFrame for printing. A non-blank card-number field selects a search by the card
 * number's last digits; otherwise it searches by first name, last name and an optional birth date.
 * Each search runs inside a RunnableDialog task, and its results are handed to the Model on the
 * Swing event thread through invokeLater. The Model keeps checked row indices beside its ticket
 * list, and every row starts checked. The Renderer and Editor draw column 0 as a checkbox, and the
 * print button reads that checked state back.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateField;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class StartFrameSearchPanel extends JPanel implements ActionListener {
    private JPanel pnlSearchInput;
    private JTextField txtFirstname;
    private JTextField txtLastname;
    private DateField dfBirth;
    private JTextField txtCcno;
    private JButton btnSearch;
    private JButton btnEmpty;
    private JButton btnPrint;

    /**
     * Search results plus the set of checked row indices; the table reads it for display, and the
     * print button reads the checked rows from it.
     */
    private Model model;
    
    private DXTable table;

    /**
     * Short date style of the default locale, used by the Model to show birth dates in column 2.
     */
    private DateFormat dateFormat;
    /**
     * Receives the checked tickets when the print button is pressed.
     */
    private StartFrame startFrame;

    public StartFrameSearchPanel(StartFrame startFrame) {
        super(new BorderLayout());

        // Must run first because it creates the text fields, the date field and the buttons that
        // the following lines wire up; called later, those lines would hit null fields.
        $$$setupUI$$$();

        this.model = new Model();
        this.table = new DXTable();
        this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        this.startFrame = startFrame;

        btnSearch.addActionListener(this);
        btnEmpty.addActionListener(this);
        btnPrint.addActionListener(this);

        // An empty date is allowed, and the name search adds no birth-date condition while the
        // field holds no date.
        dfBirth.setAllowNull(true);
        dfBirth.setDate(null);

        pnlSearchInput.setBorder(new EmptyBorder(3, 3, 3, 3));
        add(pnlSearchInput, BorderLayout.NORTH);
        table.setModel(model);
        table.setRenderer(new Renderer());
        table.setEditor(new Editor());
        // Column 0 is the narrow checkbox column whose values come from the Model's checked set.
        table.configureColumn(0, "", 20);
        table.configureColumn(1, "Navn", 200);
        table.configureColumn(2, "Fødselsdato", 80);
        table.configureColumn(3, "Adresse", 150);
        table.configureColumn(4, "Postnummer", 80);

        txtFirstname.getDocument().addDocumentListener(new DocumentChangeAdapter() {
            public void documentChanged(DocumentEvent e) {
                new Throwable().printStackTrace();
            }
        });
        add(new StripedScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Dispatches on the source button. Search empties the model before starting so that rows from
     * an earlier search never mix with new ones.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnSearch) {
            model.clear();
            // Any non-blank text here selects the card search, and the name and birth-date fields
            // are then ignored.
            final String ccno = txtCcno.getText().trim();
            if (ccno.length() > 0) {
                new RunnableDialog(GuiUtil.getMainFrame(), "Søker", "Søker", new RunnableTask() {
                    public void run() {
                        try {
                            // The pattern "%" + ccno matches any c_no that ends in the typed text,
                            // so "1234" matches every card ending in 1234; hits are limited to the
                            // logged-in partner and the current show.
                            List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where partner_id = ? and frs_id = ? and t_status = 23 and c_no like ?", Connection.getInstance().getPartner().getPartnerID(), TopTourShowManager.getInstance().getShow().getShowID(), "%" + ccno);

                            if (receipts.size() == 0) {
                                GuiUtil.showError("Fant ingen treff", "Ingen treff");
                                return;
                            }

                            if (receipts.size() == 1) {

                            } else if (receipts.size() > 1) {
                                // Checks whether every hit carries the same getCc value; when all
                                // do, the hits are kept without asking for more digits.
                                boolean different = false;

                                String cc = receipts.get(0).getCc();
                                for (int i = 1; i < receipts.size(); i++) {
                                    if (!cc.equals(receipts.get(i).getCc())) {
                                        different = true;
                                        break;
                                    }
                                }

                                if (different) {
                                    // Hits belong to different cards, so the user is asked for the
                                    // leading digits to narrow the match.
                                    SimpleInputDialog inputDialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Flere treff", "Fant flere treff på de 4 siste sifrene, Skriv inn i 6 første også.");
                                    String input = inputDialog.getInput();

                                    // A null input means the dialog was cancelled; the search ends
                                    // and the table stays empty.
                                    if (input == null) {
                                        return;
                                    }

                                    // Leading and trailing digits are combined, so input "123456"
                                    // and ccno "7890" give "123456%7890", which matches numbers
                                    // starting with 123456 and ending with 7890.
                                    receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where partner_id = ? and frs_id = ? and t_status = 23 and c_no like ?", Connection.getInstance().getPartner().getPartnerID(), TopTourShowManager.getInstance().getShow().getShowID(), input + "%" + ccno);

                                    if (receipts.size() == 0) {
                                        GuiUtil.showError("Fant ingen treff", "Ingen treff");
                                        return;
                                    }
                                }

                                // Several receipts still match; the user is warned, but all of
                                // them are loaded and shown.
                                if (receipts.size() > 1) {
                                    JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Fant flere treff, sjekk de påmeldte før du skriver ut.", "Flere treff", JOptionPane.WARNING_MESSAGE);
                                }
                            }

                            // Receipt ids are joined as "5,9,12" for the IN clause below. The list
                            // is never empty here, because zero hits, before or after
                            // narrowing, returned earlier.
                            StringBuffer buf = new StringBuffer();
                            for (int i = 0; i < receipts.size(); i++) {
                                Ebreceipt ebreceipt = receipts.get(i);
                                buf.append(ebreceipt.getId());
                                if (i < receipts.size() - 1) {
                                    buf.append(",");
                                }
                            }
                            // Joins tickets to their person and show rows for the chosen receipts;
                            // the aliased ixshow_ticket_id keeps the ticket row id apart from
                            // person.id.
                            final List<RegistrationTicket> tickets = DataObject.load(RegistrationTicket.class, "select person.id, person.fornavn, person.etternavn, person.adresse1, " +
                                    "person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, " +
                                    "ixshow_tickets.ticket_id, ixshow_tickets.used " +
                                    "from ixshow_tickets, ixshow, person " +
                                    "where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ixshow.frs_id" +
                                    String.format(" and ebreceipt_id in (%s)", buf.toString()));
                            // The table model is changed on the event thread because its updates
                            // fire table events that repaint Swing components.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    model.put(tickets);
                                }
                            });
                        }
                        catch (DatabaseException e1) {
                            // On a database failure the error is shown, and the table stays empty
                            // because it was cleared before the task started.
                            GuiUtil.showError(e1);
                        }
                    }
                }, true);
            }
            else {
                new RunnableDialog(GuiUtil.getMainFrame(), "Søker", "Søker", new RunnableTask() {
                    public void run() {
                        try {
                            // Name fields are wrapped in "%" for substring matching, so empty
                            // fields match every name. The birth date only restricts the search
                            // when dfBirth holds a date.
                            List<Object> params = new ArrayList<Object>();
                            params.add("%" + txtFirstname.getText() + "%");
                            params.add("%" + txtLastname.getText() + "%");
                            params.add(Connection.getInstance().getPartner().getPartnerID());
                            params.add(TopTourShowManager.getInstance().getShow().getShowID());
                            String birthClause = "";
                            if (dfBirth.getDate() != null) {
                                birthClause = " and fodselsdato = ?";
                                params.add(dfBirth.getDate());
                            }
                            // Names use LIKE with the wrapped patterns, and partner and show
                            // always restrict the result; the parameter order must match the order
                            // of the placeholders, with the birth date last.
                            final List<RegistrationTicket> tickets = DataObject.load(RegistrationTicket.class, "select person.id, person.fornavn, person.etternavn, person.adresse1, " +
                                    "person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, " +
                                    "ixshow_tickets.ticket_id, ixshow_tickets.used " +
                                    "from ixshow_tickets, ixshow, person " +
                                    "where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ixshow.frs_id" +
                                    " and fornavn like ? and etternavn like ? and partner_id = ? and show_id = ?" + birthClause,
                                    params.toArray());

                            // Zero hits reports an error and more than one warns, but the list is
                            // still handed to the model in both cases; an empty list leaves an
                            // empty table.
                            if (tickets.size() == 0) {
                                GuiUtil.showError("Fant ingen treff", "Ingen treff");
                            } else if (tickets.size() > 1) {
                                JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Fant flere treff, sjekk de påmeldte før du skriver ut.", "Flere treff", JOptionPane.WARNING_MESSAGE);
                            }

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    model.put(tickets);
                                }
                            });
                        }
                        catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }, true);
            }
        }
        else if (e.getSource() == btnEmpty) {
            // Resets every search input, including the date back to no date, so the next search
            // starts unfiltered.
            txtFirstname.setText("");
            txtLastname.setText("");
            txtCcno.setText("");
            dfBirth.setDate(null);
            model.clear();
        }
        else if (e.getSource() == btnPrint) {
            // Collects the checked rows in table order; nothing is sent to the StartFrame when no
            // row is checked.
            ArrayList<RegistrationTicket> tickets = new ArrayList<RegistrationTicket>();
            for (int i = 0; i < model.getRowCount(); i++) {
                RegistrationTicket ticket = model.get(i);
                if (model.isSelected(i)) {
                    tickets.add(ticket);
                }
            }
            
            if (tickets.size() > 0) {
                startFrame.print(tickets);
            }
        }
    }

    /**
     * Column 0 gets a shared checkbox set from the Boolean that Model.getValueAt returns; every
     * other column uses the default text label.
     */
    private class Renderer extends DefaultTableCellRenderer {
        private JCheckBox checkBox;

        private Renderer() {
            checkBox = new JCheckBox();
            checkBox.setOpaque(false);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The super call sets up the label for every column, and for column 0 its result is
            // discarded in favour of the checkbox.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (column == 0) {
                checkBox.setSelected((Boolean) value);
                return checkBox;
            }
            return this;
        }
    }

    /**
     * Every click on the checkbox fires its action, which ends editing at once, so JTable reads
     * getCellEditorValue and writes it through Model.setValueAt in a single click.
     */
    private class Editor extends AbstractTableCellEditor implements ActionListener {
        private JCheckBox checkBox;

        private Editor() {
            checkBox = new JCheckBox();
            checkBox.setOpaque(false);
            checkBox.addActionListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Casts the value to Boolean, which holds because only column 0 is editable and it
            // returns Boolean.
            checkBox.setSelected((Boolean) value);
            return checkBox;
        }

        public Object getCellEditorValue() {
            return checkBox.isSelected();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            // Returning false keeps a checkbox click from changing the table's row selection.
            return false;
        }

        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }
    }

    /**
     * Checked state is stored as row indices, not tickets, so it is only valid for the current
     * data list; put and clear therefore reset both together.
     */
    private class Model extends DXAbstractTableModel<RegistrationTicket> {
        private ArrayList<Integer> selectedRows = new ArrayList<Integer>();

        public int getColumnCount() {
            return 5;
        }

        /**
         * Every row starts checked, so three tickets give checked indices 0, 1 and 2, and printing
         * without unticking anything prints all of them.
         */
        public void put(List<RegistrationTicket> tickets) {
            clear();

            for (int i = 0; i < tickets.size(); i++) {
                selectedRows.add(i);
            }

            addAll(tickets);
        }

        public void clear() {
            // Checked indices are dropped before the data so that no stale index points at a row
            // of a new result.
            selectedRows.clear    ();
            super.clear();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            boolean selected = (Boolean) aValue;
            // The contains check keeps an index from being stored twice when a box is set again.
            if (selected && !selectedRows.contains(rowIndex)) {
                selectedRows.add(rowIndex);
            } else if (!selected) {
                // The Integer cast calls remove(Object), which removes the index value; without
                // it, remove(int) would remove whatever sits at that position in the list.
                selectedRows.remove((Integer)rowIndex);
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            RegistrationTicket ticket = data.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    // Returns a Boolean, which the Renderer and Editor cast for column 0.
                    return selectedRows.contains(rowIndex);
                case 1:
                    return ticket.getName();
                case 2:
                    return dateFormat.format(ticket.getBirth());
                case 3:
                    return ticket.getAddr1();
                case 4:
                    return ticket.getPostalCode();
            }
            return null;
        }

        public boolean isSelected(int row) {
            return selectedRows.contains(row);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // FormLayout with odd columns for components and even columns as 4dlu gaps; row 1 holds
        // the name and birth-date inputs, row 2 is a gap, and row 3 holds the card-number field
        // and the three buttons.
        pnlSearchInput = new JPanel();
        pnlSearchInput.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JLabel lblFirstname = new JLabel();
        lblFirstname.setText("Fornavn");
        pnlSearchInput.add(lblFirstname, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtFirstname = new JTextField();
        txtFirstname.setColumns(20);
        pnlSearchInput.add(txtFirstname, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLastname = new JLabel();
        lblLastname.setText("Etternavn");
        pnlSearchInput.add(lblLastname, new com.jgoodies.forms.layout.CellConstraints(5, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtLastname = new JTextField();
        txtLastname.setColumns(20);
        pnlSearchInput.add(txtLastname, new com.jgoodies.forms.layout.CellConstraints(7, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblBirth = new JLabel();
        lblBirth.setText("Fødselsdato");
        pnlSearchInput.add(lblBirth, new com.jgoodies.forms.layout.CellConstraints(9, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfBirth = new DateField();
        pnlSearchInput.add(dfBirth, new com.jgoodies.forms.layout.CellConstraints(11, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCcno = new JLabel();
        lblCcno.setText("Kortnummer (4 siste)");
        pnlSearchInput.add(lblCcno, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtCcno = new JTextField();
        pnlSearchInput.add(txtCcno, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnSearch = new JButton();
        btnSearch.setText("Søk");
        pnlSearchInput.add(btnSearch, new com.jgoodies.forms.layout.CellConstraints(13, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnEmpty = new JButton();
        btnEmpty.setText("Tøm");
        pnlSearchInput.add(btnEmpty, new com.jgoodies.forms.layout.CellConstraints(15, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnPrint = new JButton();
        btnPrint.setText("Skriv ut");
        pnlSearchInput.add(btnPrint, new com.jgoodies.forms.layout.CellConstraints(17, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns only the search-input strip built in $$$setupUI$$$, not this whole panel with
        // its table.
        return pnlSearchInput;
    }

}
