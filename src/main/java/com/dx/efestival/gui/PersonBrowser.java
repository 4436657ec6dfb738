/*
 * Person browser that adds two tools to the inherited table and toolbar: an SMS action whose query
 * follows the current row selection, and a combo box that narrows the table to persons holding a
 * chosen function. Picking a function loads that function's persons on a background thread into
 * matchingPersons and registers this object as a table filter, after which matches admits only
 * rows whose person is in that list. Picking the first entry clears the list and removes the
 * filter. The function list is loaded once, when the combo model is built.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PersonBrowser extends ReferenceDataBrowser<Person> implements TableSearchFilter, ActionListener {
    private JComboBox cmbFilterFunctions = new JComboBox();
    /**
     * Persons linked to the currently chosen function; emptied when the filter is turned off.
     */
    private ArrayList<Person> matchingPersons = new ArrayList<Person>();
    private SendSMSAction smsAction = new SendSMSAction();

    public PersonBrowser() throws DatabaseException {
        super(null, null, null);
        cmbFilterFunctions.setModel(new FunctionModel());
        cmbFilterFunctions.setRenderer(new Renderer());
        cmbFilterFunctions.addActionListener(this);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Acts only once a selection gesture has settled; with no row selected the SMS
                // action gets a null query.
                if (!e.getValueIsAdjusting()) {
                    if (table.getSelectedRow() >= 0)
                        smsAction.setQuery(buildQuery());
                    else
                        smsAction.setQuery(null);
                }
            }
        });
        toolbar.add(smsAction);
        toolbar.addSeparator();
        toolbar.add(cmbFilterFunctions);
    }

    public boolean matches(int row, SearchAndSortTableModel searchAndSortModel) {
        // Index 0 is the "Vis alle" entry and a null selection is the combo's starting state, so
        // both let every row through.
        if (cmbFilterFunctions.getSelectedItem() == null || cmbFilterFunctions.getSelectedIndex() == 0)
            return true;
        return matchingPersons.contains(model.get(row));
    }

    public void actionPerformed(ActionEvent e) {
        if (cmbFilterFunctions.getSelectedIndex() == 0) {
            matchingPersons.clear();
            ((SearchAndSortTableModel) table.getModel()).removeFilter(this);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    Function function = (Function) cmbFilterFunctions.getSelectedItem();

                    try {
                        // Only persons linked to the chosen function through person_funksjon are
                        // fetched; the cast relies on every index other than 0 holding a Function.
                        List<Person> newList = DataObject.load(Person.class, "select person.* from person, person_funksjon where person_funksjon.funksjon_id = ? and person_funksjon.person_id = person.id", function.getId());
                        matchingPersons.clear();
                        matchingPersons.addAll(newList);
                        ((SearchAndSortTableModel) table.getModel()).addFilter(PersonBrowser.this);
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
        }
    }

    private class Renderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // A null value stands for no selection, which is how the combo starts because
            // FunctionModel.selectedItem is initially null.
            if (value == null) {
                this.setText("Velg funksjon");
            }
            return this;
        }
    }

    private class FunctionModel implements ComboBoxModel {
        /**
         * Holds the "Vis alle" string at index 0, followed by the partner's Function rows that are
         * not marked inactive.
         */
        private ArrayList data = new ArrayList();
        private ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();
        private Object selectedItem;

        public FunctionModel() {
            try {
                data.add("Vis alle");
                // If loading fails the error is shown and the combo keeps only the "Vis alle"
                // entry.
                data.addAll(DataObject.load(Function.class, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false)", Connection.getInstance().getPartner().getPartnerID()));
            } catch (DatabaseException e) {
                GuiUtil.showError(e);
            }
        }

        public void setSelectedItem(Object anItem) {
            selectedItem = anItem;
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        public int getSize() {
            return data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }

        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }
    }

    /**
     * Builds one placeholder per selected row and binds the person IDs in the same order; with
     * three selected rows the SQL ends in "id in (?,?,?)" and three IDs are bound. getOrigRow maps
     * each view row back to the model row, because the table may be sorted or filtered.
     */
    private Query buildQuery() {
        int[] rows = table.getSelectedRows();
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < rows.length; i++) {
            sb.append("?");
            if (i < rows.length - 1)
                sb.append(",");
        }
        sb.append(")");
        Long[] ids = new Long[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ids[i] = model.get(table.getOrigRow(row)).getId();
        }
        return new Query("select mobil, id from person where id in " + sb.toString(), (Object[]) ids);
    }

}
