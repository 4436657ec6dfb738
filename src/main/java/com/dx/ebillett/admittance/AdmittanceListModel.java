package com.dx.ebillett.admittance;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * List model of the admittance list; entries report their own changes through fireChanged.
 */
public class AdmittanceListModel extends AbstractListModel {
    /**
     * Each add, remove and clear fires the matching interval event, so attached lists stay in
     * step.
     */
    private ArrayList<Object> data = new ArrayList<Object>();

    public int getSize() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public void addElement(Object element) {
        data.add(element);
        int index = data.size() - 1;
        fireIntervalAdded(this, index, index);
    }

    public boolean removeElement(Object element) {
        // Only the first equal element is removed.
        int index = data.indexOf(element);
        if (index < 0) {
            return false;
        }
        data.remove(index);
        fireIntervalRemoved(this, index, index);
        return true;
    }

    public void clear() {
        int size = data.size();
        if (size > 0) {
            data.clear();
            // A single event covers all rows, e.g. 3 rows give 0 to 2. Nothing fires when already
            // empty.
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    /**
     * Repaints the row of an entry whose text or icon changed; entries no longer listed are
     * ignored.
     */
    public void fireChanged(AdmittanceListEntry entry) {
        int index = data.indexOf(entry);
        if (index >= 0) {
            fireContentsChanged(this, index, index);
        }
    }
}
