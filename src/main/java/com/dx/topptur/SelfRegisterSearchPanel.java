/*
 * Lets a user find their own person record by name and birth date, tick one match in a table, and
 * hand it, with a chosen category and school, to TopTourSelfRegister for registration. Validator
 * turns the search button on only when enough name text has been typed. search runs the database
 * query on a background thread and then fills Model on the Swing event thread. Model and Renderer
 * draw a made-up header at row 0, so data index is always table row minus one. Ticking a checkbox
 * in column 3 through Editor clears every other entry, so at most one is selected, and the apply
 * button reads that entry.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SmoothLabel;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateField;
import com.dx.gui.DocumentChangeAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class SelfRegisterSearchPanel extends JPanel implements ActionListener, FocusListener {

    private JTextField txtFirstName;
    private JTextField txtLastName;
    private DateField dbBirth;
    private Model model;
    private DXTable table;
    private JButton btnSearch;
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Shared calendar: search uses it on its worker thread to build the fallback date, and
     * Renderer uses it to pull the year out of birth dates.
     */
    private GregorianCalendar cal = new GregorianCalendar();
    /**
     * Backing list for CategoryComboModel, which reads its size and elements straight from this
     * list.
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    private CategoryComboModel categoryComboModel = new CategoryComboModel();
    private JComboBox categoryCombo = new JComboBox(categoryComboModel);
    /**
     * Holds the category and school combos, the free-text school field and the apply/cancel
     * buttons; this panel listens to both buttons.
     */
    private ApplyPanel pnlApply = new ApplyPanel(this);

    public SelfRegisterSearchPanel() {
        super(new BorderLayout());
        setOpaque(false);
        JPanel pnlInput = new JPanel(new FlowLayout(FlowLayout.LEFT));
        txtFirstName = new JTextField(15);
        txtLastName = new JTextField(15);
        dbBirth = new DateField();
        // The birth date may stay empty, and search passes whatever date the field holds,
        // including null.
        dbBirth.setAllowNull(true);
        dbBirth.setDate(null);
        btnSearch = new JButton("Søk");
        btnSearch.addActionListener(this);
        SmoothLabel lblFirstName = new SmoothLabel("Fornavn");
        SmoothLabel lblLastName = new SmoothLabel("Etternavn");
        SmoothLabel lblBirth = new SmoothLabel("Fødselsdato");
        SmoothLabel lblBirthDescription = new SmoothLabel("(dd.mm.åååå)");
        lblFirstName.setForeground(Color.white);
        lblLastName.setForeground(Color.white);
        lblBirth.setForeground(Color.white);
        lblBirthDescription.setForeground(Color.white);
        GuiUtil.add(pnlInput, GuiUtil.configureLargeComponent(lblFirstName), GuiUtil.configureLargeComponent(txtFirstName), GuiUtil.configureLargeComponent(lblLastName),
                GuiUtil.configureLargeComponent(txtLastName), GuiUtil.configureLargeComponent(lblBirth), GuiUtil.configureLargeComponent(dbBirth), GuiUtil.configureLargeComponent(lblBirthDescription),
                GuiUtil.configureLargeComponent(btnSearch));
        add(pnlInput, BorderLayout.NORTH);

        model = new Model();
        // The built-in header is hidden because Model supplies its own header as row 0.
        table = new DXTable(model) {
            @Override
            protected boolean showHeader() {
                return false;
            }
        };
        pnlApply.btnApply.addActionListener(this);
        pnlApply.btnCancel.addActionListener(this);
        GuiUtil.configureLargeComponent(categoryCombo);

        // One listener re-checks the search button after every edit of either name or the
        // birth-date text, though it only looks at the names.
        Validator validator = new Validator();
        txtFirstName.getDocument().addDocumentListener(validator);
        txtLastName.getDocument().addDocumentListener(validator);
        dbBirth.getTextField().getDocument().addDocumentListener(validator);

        txtFirstName.addFocusListener(this);
        txtLastName.addFocusListener(this);
        dbBirth.addFocusListener(this);

        // Disabled until Validator sees enough name text.
        btnSearch.setEnabled(false);
        table.setRenderer(new Renderer());
        table.setOpaque(false);
        // Columns are a blank spacer, the name, the birth year and the select checkbox.
        table.configureColumn(0, "", 65);
        table.configureColumn(1, "", 350);
        table.configureColumn(2, "", 120);
        table.configureColumn(3, "", 60);
        table.setRowHeight(22);
        table.setEditor(new Editor());
        pnlInput.setOpaque(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(new EmptyBorder(3, 3, 3, 3));
        add(scrollPane, BorderLayout.CENTER);
        add(pnlApply, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnSearch) {
            search();
        } else if (e.getSource() == pnlApply.btnApply) {
            // Reads the single ticked row; pnlApply.validateButton is re-run after each checkbox
            // change.
            SelfRegisterEntry entry = model.getSelectedEntry();
            entry.category = (Category) pnlApply.cmbCategory.getSelectedItem();
            // School index 1 means a free-text school taken from txtSchool, an index above 1 is a
            // Supplier item, and 0 or -1 sets no school.
            if (pnlApply.cmbSchool.getSelectedIndex() == 1) {
                entry.txtSupplier = pnlApply.txtSchool.getText();
            } else if (pnlApply.cmbSchool.getSelectedIndex() > 1) {
                entry.supplier = (Supplier) pnlApply.cmbSchool.getSelectedItem();
            }
            // The birth date comes from the search field, not from the matched person record.
            entry.birth = dbBirth.getDate();
            TopTourSelfRegister.getInstance().register(entry);
        } else if (e.getSource() == pnlApply.btnCancel) {
            TopTourSelfRegister.getInstance().cancel();
        }
    }

    private void search() {
        // The date is read on the calling thread before the worker starts and is captured as final
        // for the Runnable.
        final Date date = this.dbBirth.getDate();
        pnlApply.reset();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                LoadingPage.getInstance().showLoading("Søker...");
                try {
                    String sql = "select * from person where partner_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?";
                    // Wrapping in % makes LIKE match substrings, so "ann" also finds "Johanne".
                    String firstName = "%" + txtFirstName.getText() + "%";
                    String lastName = "%" + txtLastName.getText() + "%";
                    List<Person> persons = DataObject.load(Person.class, sql, Connection.getInstance().getPartner().getPartnerID(), firstName, lastName, date);
                    if (persons.size() == 0 && date != null) {
                        // No exact match: retry with January 1st of the birth year
                        cal.setTime(date);
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.MONTH, Calendar.JANUARY);
                        // For example, 14.03.1990 becomes 01.01.1990; this retry only happens when
                        // a date was given and the first query found no one.
                        persons = DataObject.load(Person.class, sql, Connection.getInstance().getPartner().getPartnerID(), firstName, lastName, cal.getTime());
                    }
                    final List<Person> theList = persons;
                    // Table updates are posted to the event thread because this code runs on the
                    // worker thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            model.clear();
                            ArrayList<SelfRegisterEntry> entries = new ArrayList<SelfRegisterEntry>();
                            for (int i = 0; i < theList.size(); i++) {
                                Person person = theList.get(i);
                                SelfRegisterEntry entry = new SelfRegisterEntry(person);
                                // A single hit is ticked in advance so the user can apply without
                                // clicking the checkbox.
                                if (theList.size() == 1) {
                                    entry.selected = true;
                                }
                                entries.add(entry);
                            }
                            model.addAll(entries);
                            revalidate();
                            repaint();
                        }
                    });
                } catch (DatabaseException e1) {
                    GuiUtil.showError(e1);
                } finally {
                    // The loading page is closed on success and on a database error alike.
                    LoadingPage.getInstance().dispose();
                }
            }
        });
        thread.start();
    }

    /**
     * Empties the results and inputs; index -1 leaves both apply-panel combos with no selection.
     */
    public void reset() {
        model.clear();
        txtFirstName.setText("");
        txtLastName.setText("");
        dbBirth.setDate(null);
        pnlApply.cmbCategory.setSelectedIndex(-1);
        pnlApply.cmbSchool.setSelectedIndex(-1);
        pnlApply.txtSchool.setText("");
    }

    public void focusGained(final FocusEvent e) {
        // Selecting all text is deferred to the event queue so that it runs after the focus change
        // has been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JTextField source = (JTextField) e.getSource();
                source.selectAll();
            }
        });
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Fills the fields and starts a search, then sets the apply panel. That order matters because
     * search calls pnlApply.reset before its thread starts, and setting the panel first would have
     * those choices wiped.
     */
    public void autoSearch(String firstName, String lastName, Date birth, Category category, int selectedSchool, String school) {
        txtFirstName.setText(firstName);
        txtLastName.setText(lastName);
        dbBirth.setDate(birth);
        search();
        int index = pnlApply.categoryModel.indexOf(category);
        pnlApply.cmbCategory.setSelectedIndex(index);
        pnlApply.cmbSchool.setSelectedIndex(selectedSchool);
        pnlApply.txtSchool.setText(school);
    }

    /**
     * Returns true only when there are results and one of them is ticked; an empty model reports 0
     * rows and returns false at once.
     */
    public boolean isGoodToGo() {
        if (model.getRowCount() == 0) {
            return false;
        }
        // Row 0 is the header row, so data index is row - 1
        for (int i = 1; i < model.getRowCount(); i++) {
            SelfRegisterEntry registerEntry = model.get(i - 1);
            if (registerEntry.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enables search only when both names are non-blank after trimming and together have at least
     * 3 characters: "A" plus "B" (2) stays disabled, while "Al" plus "B" (3) is enabled. The birth
     * date is not checked.
     */
    private class Validator extends DocumentChangeAdapter {
        public void documentChanged(DocumentEvent e) {
            btnSearch.setEnabled(true);
            int firstLength = txtFirstName.getText().trim().length();
            if (firstLength < 1) {
                btnSearch.setEnabled(false);
            }
            int lastLength = txtLastName.getText().trim().length();
            if (lastLength < 1) {
                btnSearch.setEnabled(false);
            }
            if (firstLength + lastLength < 3) {
                btnSearch.setEnabled(false);
            }
        }
    }

    private class Model extends DXAbstractTableModel<SelfRegisterEntry> {

        public int getColumnCount() {
            return 4;
        }

        /**
         * The header row exists only when there is data, so an empty list shows no rows at all,
         * not even a header.
         */
        public int getRowCount() {
            if (data.size() > 0) {
                return data.size() + 1;
            }
            return 0;
        }

        /**
         * Only the checkbox column of data rows can be edited.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return rowIndex > 0 && columnIndex == 3;
        }

        /**
         * Sets the tick on the edited entry and clears it on every other entry to keep at most one
         * selected, then refreshes the table and the apply button.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            data.get(rowIndex - 1).selected = (Boolean) aValue;
            for (int i = 0; i < data.size(); i++) {
                if (i != rowIndex - 1) {
                    data.get(i).selected = false;
                }
            }
            fireTableDataChanged();
            pnlApply.validateButton();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex == 0) {
                switch (columnIndex) {
                    case 0:
                        return "";
                    case 1:
                        return "Navn";
                    case 2:
                        return "Fødselsår";
                    case 3:
                        return "Velg";
                }
            }
            // Column 2 returns the raw birth Date, and Renderer shows only its year.
            SelfRegisterEntry entry = data.get(rowIndex - 1);
            switch (columnIndex) {
                case 0:
                    return "";
                case 1:
                    return entry.person.getName();
                case 2:
                    return entry.person.getBirth();
                case 3:
                    return entry.selected;
                default:
                    return null;
            }
        }

        /**
         * Returns the first ticked entry, or null when none is ticked.
         */
        public SelfRegisterEntry getSelectedEntry() {
            for (int i = 0; i < data.size(); i++) {
                SelfRegisterEntry entry = data.get(i);
                if (entry.selected) {
                    return entry;
                }
            }
            return null;
        }
    }

    private class Renderer extends DefaultTableCellRenderer {

        private JCheckBox checkBox;

        private Renderer() {
            this.checkBox = new JCheckBox();
            setOpaque(false);
            setForeground(Color.white);
            checkBox.setOpaque(false);
            checkBox.setSelectedIcon(ImageLoader.loadImageIcon("icons", "anchor.png"));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Data rows in column 3 show a checkbox, and its selected state uses the icon loaded
            // in the constructor.
            if (row > 0 && column == 3) {
                checkBox.setSelected((Boolean) value);
                return checkBox;
            }
            // Selection and focus are passed as false so rows are never highlighted.
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            if (row == 0) {
                setFont(getFont().deriveFont(Font.BOLD, 18));
            } else {
                setFont(getFont().deriveFont(Font.PLAIN, 18));
            }
            // Shows only the year, so 14.03.1990 appears as "1990".
            if (value instanceof Date) {
                cal.setTime((Date) value);
                setText(String.valueOf(cal.get(Calendar.YEAR)));
            }
            return this;
        }
    }

    private class Editor extends AbstractTableCellEditor implements ActionListener {

        private JCheckBox checkBox;
        private int editingColumn;

        private Editor() {
            this.checkBox = new JCheckBox();
            checkBox.addActionListener(this);
            checkBox.setOpaque(false);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            editingColumn = column;
            checkBox.setSelected((Boolean) value);
            return checkBox;
        }

        public Object getCellEditorValue() {
            return checkBox.isSelected();
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        /**
         * Clicking the checkbox does not change the table's row selection.
         */
        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            return false;
        }

        /**
         * Each click ends editing at once, so the new value reaches Model.setValueAt straight
         * away.
         */
        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }
    }

    private class CategoryComboModel extends AbstractListModel implements ComboBoxModel {

        private Object selectedItem;

        public void setSelectedItem(Object anItem) {
            this.selectedItem = anItem;
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        public int getSize() {
            return categories.size();
        }

        public Object getElementAt(int index) {
            return categories.get(index);
        }

        /**
         * Takes the range from the current size: with 5 categories it reports indices 0 to 4 as
         * removed.
         */
        public void fireClear() {
            fireIntervalRemoved(this, 0, categories.size()-1);
        }
    }
}
