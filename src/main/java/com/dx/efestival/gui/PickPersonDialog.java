/*
 * Shows a modal picker listing the current project's persons who are free during an activity
 * function's time span, and lets the user choose one or more of them. The constructor builds the
 * table on a Model and adds a NameFilter, the checkbox, the search field and the OK/Avbryt
 * buttons. Model.load queries the database on a background thread and posts the rows to the Swing
 * thread. Ticking the checkbox reloads the rows, while typing in the search field only re-filters
 * the rows already loaded. Once display returns, getSelectedPersons yields the picked persons
 * unless the dialog was cancelled.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;

public class PickPersonDialog extends JDialog implements ActionListener {

    private ActivityFunction function;
    private Model model;
    private SearchAndSortTable table;

    private JCheckBox chkFilter = new JCheckBox("Vis også uten funksjon");
    private JTextField txtSearch = new JTextField(20);
    private JButton btnOK;
    private JButton btnCancel;
    /**
     * Starts true, so closing the dialog by the window frame, without pressing a button, counts as
     * a cancel and getSelectedPersons returns null.
     */
    private boolean cancelled = true;

    public PickPersonDialog(ActivityFunction function) throws HeadlessException {
        // Modal, so the setVisible call in display blocks until actionPerformed disposes the
        // dialog.
        super(GuiUtil.getMainFrame(), "Legg til personell", true);

        this.function = function;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Personell"));

        model = new Model(function);
        table = new SearchAndSortTable(model) {
            public String getToolTipText(MouseEvent e) {
                int x = e.getPoint().x;
                int y = e.getPoint().y;
                // The hit row and column are view indices; getOrigRow maps the row back to the
                // model index because sorting and filtering reorder the view.
                int row = GuiUtil.getRowForY(table, y);
                if (row >= 0) {
                    int column = GuiUtil.getColumnForX(table, x);
                    Person person = model.get(table.getOrigRow(row));
                    switch (column) {
                        // Only the note columns (2 and 3) get a tooltip, wrapped for HTML at 50;
                        // an empty note returns null so that no tooltip appears.
                        case 2:
                            String note = person.getNote();
                            return note.length() > 0 ? String
                                    .format("<html><body>%s</body></html>",
                                            GuiUtil.breakLinesForHtml(note, 50))
                                    : null;
                        case 3:
                            String userNote = person.getUserNote();
                            return userNote.length() > 0 ? String.format(
                                    "<html><body>%s</body></html>", GuiUtil
                                            .breakLinesForHtml(userNote, 50))
                                    : null;
                    }
                }
                return null;
            }
        };
        table.configureColumn(0, "Navn", 250);
        table.configureColumn(1, "Fødselsdato", 80);
        table.configureColumn(2, "Notat", 300);
        table.configureColumn(3, "Brukernotat", 300);
        panel.add(new StripedScrollPane(table), BorderLayout.CENTER);

        contentPane.add(panel, BorderLayout.CENTER);

        // The filter runs per row, and the document listener re-applies it on every edit of the
        // search text, so searching never queries the database again.
        table.addFilter(new NameFilter());
        txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter() {
            public void documentChanged(DocumentEvent e) {
                table.updateFiltering();
            }
        });
        ToolTipManager.sharedInstance().registerComponent(table);
        // The checkbox is routed to actionPerformed, which reloads the model with the other query.
        chkFilter.addActionListener(this);
        
        JPanel pPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 2));
        pPanel.add(chkFilter);
        pPanel.add(txtSearch);
        panel.add(pPanel, BorderLayout.NORTH);

        JPanel pButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnOK = new JButton("OK");
        pButtons.add(btnOK);
        btnCancel = new JButton("Avbryt");
        pButtons.add(btnCancel);

        contentPane.add(pButtons, BorderLayout.SOUTH);

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
    }

    /**
     * Sizes the dialog to 800x600 and centres it; because the dialog is modal, the method returns
     * only after OK or Avbryt.
     */
    public void display() {
        setSize(800, 600);
        GuiUtil.center(this);

        setVisible(true);
    }

    /**
     * Returns null after a cancel or when no row is selected. Otherwise each selected view row is
     * mapped through getOrigRow, so view rows [0, 2] of a sorted table yield the model's persons
     * at whatever indices those rows hold.
     */
    public List<Person> getSelectedPersons() {
        if (!cancelled && table.getSelectedRow() >= 0) {
            ArrayList<Person> list = new ArrayList<Person>();
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                list.add(model.get(table.getOrigRow(row)));
            }
            return list;
        }
        return null;
    }

    /**
     * Table model of Person rows with four columns: name, birth date, note and user note.
     */
    private class Model extends DXAbstractTableModel<Person> {
        private ActivityFunction activityFunction;

        private DateFormat dateFormat = SimpleDateFormat
                .getDateInstance(SimpleDateFormat.SHORT);
        /**
         * Taken from the selected order in ProjectSelectionManager; the query binds it both as
         * person_prosjekt.prosjekt_id and as person_funksjon.ordre_id.
         */
        private long ordreID;

        private Model(ActivityFunction activityFunction) {
            this.activityFunction = activityFunction;
            load();
        }

        /**
         * Clears the rows, then selects persons of the project who have no activity overlapping
         * the function's time span and no 'opptatt' availability row overlapping it. A row
         * overlaps if its start falls strictly inside the span, its end falls strictly inside, or
         * it covers the span. For a function from 10:00 to 12:00, an activity from 09:00 to 11:00
         * counts (it ends at 11 < 12), but one from 12:00 to 13:00 does not, so back-to-back
         * bookings are allowed.
         */
        private void load() {
            clear();
            Function funksjon = activityFunction.getFunksjon();
            final Query query = new Query("");
            ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();

            // Both bounds are wrapped as java.sql.Timestamp values carrying the same millisecond
            // instants as the function's start and end.
            Date from = new Timestamp(activityFunction.getFraTid().getTime());
            Date to = new Timestamp(activityFunction.getTilTid().getTime());

            // Unticked: the inner join on person_funksjon keeps only persons who have this
            // function in this order. Grouping by person and requiring both counts to be 0 drops
            // anyone with any overlapping activity or busy row.
            if (!chkFilter.isSelected()) {
                query.sql = "select count(aktivitet_person.aktivitet_id) as cnt, count(person_tilgjengelig.id) as cnt_tilgj, person.*,"
                        + " aktivitet_person.aktivitet_id from person left join aktivitet_person on person.id = aktivitet_person.person_id"
                        + " and ((aktivitet_person.tid_fra >  ?"
                        + " and aktivitet_person.tid_fra <  ?)"
                        + "  or   (aktivitet_person.tid_til >  ?"
                        + " and aktivitet_person.tid_til <  ?)"
                        + "  or   (aktivitet_person.tid_fra <= ?"
                        + " and aktivitet_person.tid_til >= ?))"
                        + " join person_funksjon on person.id = person_funksjon.person_id" 
                        + " left join person_tilgjengelig on person.id = person_tilgjengelig.person_id"
                        + " and ((person_tilgjengelig.fra >  ?"
                        + " and person_tilgjengelig.fra <  ?)"
                        + "  or   (person_tilgjengelig.til >  ?"
                        + " and person_tilgjengelig.til <  ?)"
                        + "  or   (person_tilgjengelig.fra <= ?"
                        + " and person_tilgjengelig.til >= ?))"
                        + " and   person_tilgjengelig.status = 'opptatt', person_prosjekt "
                        + " where person_prosjekt.prosjekt_id = ? and person_prosjekt.person_id = person.id"
                        + " and person_funksjon.funksjon_id = ? and person_funksjon.ordre_id = ? group by person.id having cnt = 0 and cnt_tilgj = 0"
                        + " order by fornavn, etternavn  ";
                // Order matches the placeholders: six bounds for the activity overlap, six for the
                // availability overlap, then project id, function id and order id.
                query.args = new Object[] { from, to, from, to, from, to, from,
                        to, from, to, from, to, ordreID, funksjon.getId(),
                        ordreID, };

            } else {
                // Ticked: the same free-time rules apply, but with no person_funksjon join, so
                // persons without the function are listed as well.
                query.sql = "select count(aktivitet_person.aktivitet_id) as cnt, count(person_tilgjengelig.id) as cnt_tilgj, person.*, aktivitet_person.aktivitet_id"
                        + " from person left join aktivitet_person on person.id = aktivitet_person.person_id"
                        + " and  ((aktivitet_person.tid_fra > ? and aktivitet_person.tid_fra < ?)"
                        + "  or (aktivitet_person.tid_til > ? and aktivitet_person.tid_til < ?)"
                        + "  or (aktivitet_person.tid_fra <= ? and aktivitet_person.tid_til >= ?))"
                        + " left join person_tilgjengelig on person.id = person_tilgjengelig.person_id"
                        + " and ((person_tilgjengelig.fra >  ? and person_tilgjengelig.fra <  ?)"
                        + "  or   (person_tilgjengelig.til >  ? and person_tilgjengelig.til <  ?)"
                        + "  or   (person_tilgjengelig.fra <= ? and person_tilgjengelig.til >= ?))"
                        + " and   person_tilgjengelig.status = 'opptatt' "
                        + " , person_prosjekt where person_prosjekt.prosjekt_id = ? and person_prosjekt.person_id = person.id"
                        + " group by person.id having cnt = 0 and cnt_tilgj = 0  order by fornavn, etternavn";
                // Thirteen arguments: the same twelve bounds, followed only by the project id.
                query.args = new Object[] { from, to, from, to, from, to, from,
                        to, from, to, from, to, ordreID };
            }
            // The query runs off the Swing thread so the dialog stays responsive; addAll is posted
            // with invokeLater so the table model is only changed on the event thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final List<Person> list = DataObject.load(Person.class,
                                query.sql, query.args);

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                addAll(list);
                            }
                        });
                    } catch (DatabaseException e) {
                        // On a database error the model stays empty, since clear() already ran.
                        GuiUtil.showError(e);
                    }
                }
            }).start();

        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public Object getValueAt(int row, int column) {
            Person person = data.get(row);
            switch (column) {
                case 0:
                    return person.getName();
                case 1:
                    // A missing birth date shows as an empty cell; otherwise the date is formatted
                    // in the locale's SHORT style.
                    Date birth = person.getBirth();
                    return birth != null ? dateFormat.format(birth) : "";
                case 2:
                    return person.getNote();
                case 3:
                    return person.getUserNote();
            }
            return null;
        }
    }

    /**
     * Case-insensitive substring match on the person's full name; an empty search text matches
     * every row. The row index it receives is used directly as a model index.
     */
    private class NameFilter implements TableSearchFilter {
        @Override
        public boolean matches(int row, SearchAndSortTableModel model) {
            if (txtSearch.getText().length() == 0) return true;

            Person person = PickPersonDialog.this.model.get(row);
            return person.getName().toLowerCase().contains(txtSearch.getText().toLowerCase());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The checkbox reloads the data and Avbryt marks a cancel; any other source (the OK
        // button) marks a confirm. Both buttons dispose the dialog, which releases the modal
        // display call.
        if (e.getSource() == chkFilter) {
            model.load();
        } else if (e.getSource() == btnCancel) {
            cancelled = true;
            dispose();
        } else {
            cancelled = false;
            dispose();
        }
    }

}
