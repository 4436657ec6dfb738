/*
 * Table model for the basket of entries waiting to be registered: a made-up header at row 0, then
 * one row per entry with its name, category and price, and a removal column. The constructor
 * stores the newest instance in a static field, which getInstance returns. Editing column 5
 * removes an entry on the event thread and goes back to the main screen once the basket is empty.
 * getAmount and getTotalAmount both add up the category prices as a float.
 */
package com.dx.topptur;

import com.dx.common.TextUtil;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class SelfRegisterShoppingBasket extends DXAbstractTableModel<SelfRegisterEntry> {

    /**
     * The last constructed basket, and null until one is built.
     */
    private static SelfRegisterShoppingBasket instance;

    public int getColumnCount() {
        return 6;
    }

    public SelfRegisterShoppingBasket() {
        instance = this;
    }

    public static SelfRegisterShoppingBasket getInstance() {
        return instance;
    }

    /**
     * Uses the same header-row scheme: data index is row minus one, and an empty basket has no
     * rows.
     */
    public int getRowCount() {
        if (data.size() > 0) {
            return data.size() + 1;
        }
        return 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex == 0) {
            switch (columnIndex) {
                case 0:
                    return "";
                case 1:
                    return "Fornavn";
                case 2:
                    return "Etternavn";
                case 3:
                    return "Kategori";
                case 4:
                    return "Pris";
                case 5:
                    return "";
            }
        }
        SelfRegisterEntry entry = data.get(rowIndex - 1);
        switch (columnIndex) {
            case 0:
                return "";
            case 1:
                return entry.person.getFirstName();
            case 2:
                return entry.person.getLastName();
            case 3:
                return entry.category.getTekst();
            case 4:
                // Price of the entry's category, formatted with 2 decimals.
                return TextUtil.format(entry.category.getPrice(), 2);
            default:
                return null;
        }
    }

    public int getAntall() {
        return data.size();
    }

    /**
     * Any edit of column 5 counts as removal and the value is ignored. When the last entry goes,
     * row 0 is reported deleted so the header row disappears too.
     */
    public void setValueAt(Object aValue, final int rowIndex, int columnIndex) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                remove(rowIndex - 1);
                if (data.size() == 0) {
                    fireTableRowsDeleted(0, 0);
                    TopTourSelfRegister.getInstance().showMain();
                }
            }
         });
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return rowIndex > 0 && columnIndex == 5;
    }

    public float getAmount() {
        float amount = 0.0f;
        for (int i = 0; i < data.size(); i++) {
            SelfRegisterEntry entry = data.get(i);
            amount += entry.category.getPrice();
        }
        return amount;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<SelfRegisterEntry> getData() {
        return data;
    }

    /**
     * Person of the first entry, or null when the basket is empty.
     */
    public Person get() {
        if (data.size() == 0) {
            return null;
        }
        return data.get(0).person;
    }

    public float getTotalAmount() {
        float amount = 0.0f;
        for (int i = 0; i < data.size(); i++) {
            amount += data.get(i).category.getPrice();
        }
        return amount;
    }
}
