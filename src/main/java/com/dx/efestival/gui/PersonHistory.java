/*
 * Read-only detail page listing the projects, shows, functions and activities a person has been
 * assigned to. select loads the rows for the given person on a background thread. It then swaps
 * them into the table model on the Swing event thread and passes this page to the window's
 * updateTitle. When a project is open, that project's own order is left out of the result. The
 * model blanks a cell that repeats the value above it within the same group, and the renderer puts
 * a border on each row that starts a new project, so the list reads as nested groups.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProjectHistory;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.LineBorder;
import com.dx.gui.StripedScrollPane;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class PersonHistory implements DetailPage {
    private StripedScrollPane view;
    /**
     * Set through setEfestivalWindow; the callbacks in select call it, so it must be set before
     * the first select.
     */
    private EfestivalWindow window;
    private Model model = new Model();
    private DXTable table = new DXTable(model);
    private Person person;

    public PersonHistory() {
        table.configureColumn(0, "Prosjekt", 120);
        table.configureColumn(1, "Arrangement", 120);
        table.configureColumn(2, "Funksjon", 120);
        table.configureColumn(3, "Aktivitet", 120);
        table.setRenderer(new Renderer());
        view = new StripedScrollPane(table);
    }

    /**
     * The page edits nothing, so validation always passes, and saving, change tracking and change
     * listeners further down are no-ops.
     */
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    public String getName() {
        return "Historikk";
    }

    public JComponent getComponent() {
        return view;
    }

    public void select(DataObject object) {
        person = (Person) object;
        if (person != null) {
            new Thread(new Runnable() {
                public void run() {
                    List<PersonProjectHistory> list;
                    try {
                        // When a project is open, its order ID fills the extra "and ordre.id != ?"
                        // condition; otherwise %s becomes an empty string and only the person ID
                        // is bound.
                        Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                        if (ordre != null) {
                            long ordreID = ordre.getOrdreID();
                            // Rows come ordered by order start, show, function and activity.
                            // isSuppressed depends on that order, because it groups equal leading
                            // values of adjacent rows.
                            list = DataObject.load(PersonProjectHistory.class, String.format("select ordre.id as ordre_id, ixshow.frs_id, aktivitet.id as aktivitet_id, funksjon.id as funksjon_id, ordre.navn as ordre_navn, ixshow.tittel, aktivitet.navn as aktivitet_navn, funksjon.navn as funksjon_navn from ordre, aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id, aktivitet_person, funksjon where (aktivitet.ordre_id = ordre.id or (aktivitet.frs_id = ixshow.frs_id and ixshow.ordre_id = ordre.id)) and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? and aktivitet_person.funksjon_id = funksjon.id %s order by ordre.fra, ixshow.frs_id asc, funksjon_id, aktivitet_id", "and ordre.id != ?"), person.getId(), ordreID);
                        } else {
                            list = DataObject.load(PersonProjectHistory.class, String.format("select ordre.id as ordre_id, ixshow.frs_id, aktivitet.id as aktivitet_id, funksjon.id as funksjon_id, ordre.navn as ordre_navn, ixshow.tittel, aktivitet.navn as aktivitet_navn, funksjon.navn as funksjon_navn from ordre, aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id, aktivitet_person, funksjon where (aktivitet.ordre_id = ordre.id or (aktivitet.frs_id = ixshow.frs_id and ixshow.ordre_id = ordre.id)) and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? and aktivitet_person.funksjon_id = funksjon.id %s order by ordre.fra, ixshow.frs_id asc, funksjon_id, aktivitet_id", ""), person.getId());
                        }

                        // The model is only touched on the event thread; clear followed by addAll
                        // replaces the previous person's rows.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.clear();
                                model.addAll(list);
                                window.updateTitle(PersonHistory.this);
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }

                }
            }).start();
        } else {
            // With no person selected the table is emptied, also on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    model.clear();
                    window.updateTitle(PersonHistory.this);
                }
            });
        }
    }

    public void saveValues() throws DatabaseException {
    }

    public String getAdditionalInformation() {
        // Gives a count such as "(3)" for three rows, or null when the table is empty.
        return model.getRowCount() > 0 ? String.format("(%d)", model.getRowCount()) : null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    public void cleanup() {
    }

    public void changed(DataObject object) {
    }

    public boolean isChanged() {
        return false;
    }

    public void clearChanges() {
    }

    public void addChangeListener(ChangeListener listener) {
    }

    public void removeChangeListener(ChangeListener listener) {
    }

    private class Renderer extends DefaultTableCellRenderer {
        private LineBorder lineBorder = new LineBorder(true, false, false, false);

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Selection and focus are passed as false, so cells never show selection highlighting
            // or focus decoration.
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            // Column 0 is unsuppressed on row 0 and wherever the project changes, so lineBorder
            // marks the first row of each project group.
            if (!model.isSuppressed(row, 0)) {
                setBorder(lineBorder);
            } else
                setBorder(null);
            return this;
        }
    }


    private class Model extends DXAbstractTableModel<PersonProjectHistory> {

        public int getColumnCount() {
            return 4;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Suppressed cells show an empty string instead of the repeated value.
            if (isSuppressed(rowIndex, columnIndex)) {
                return "";
            } else {
                PersonProjectHistory entry = data.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        return entry.getProjectName();
                    case 1:
                        return entry.getShowName();
                    case 2:
                        return entry.getFunctionName();
                    default:
                        return entry.getActivityName();
                }
            }
        }

        /**
         * Columns form a hierarchy: a cell is blank only if it and every column to its left match
         * the previous row, while the activity column and row 0 are never blank. For rows
         * (P1,S1,F1,A1), (P1,S1,F1,A2), (P1,S2,F1,A3), row 1 shows only A2, and row 2 shows S2, F1
         * and A3.
         */
        public boolean isSuppressed(int row, int column) {
            if (row == 0) return false;
            if (column == 3) return false;

            PersonProjectHistory thisRow = data.get(row);
            PersonProjectHistory prevRow = data.get(row - 1);

            switch (column) {
                case 0:
                    return thisRow.getProjectID() == prevRow.getProjectID();
                case 1:
                    return thisRow.getProjectID() == prevRow.getProjectID() && thisRow.getShowID() == prevRow.getShowID();
                case 2:
                    return thisRow.getProjectID() == prevRow.getProjectID() && thisRow.getShowID() == prevRow.getShowID() && thisRow.getFunctionID() == prevRow.getFunctionID();
                default:
                    return false;
            }
        }

    }


}
