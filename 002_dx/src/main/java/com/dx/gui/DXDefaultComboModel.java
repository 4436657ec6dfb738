/*
 * ComboBoxModel backed by an ArrayList that subclasses can reach, with each mutating method firing
 * the matching ListDataEvent. The selection is stored on its own and is not checked against the
 * list. Lookups and removals go by equals or by a supplied Comparator, and they act on the first
 * match.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class DXDefaultComboModel extends AbstractListModel implements ComboBoxModel {
    /**
     * getData returns this same list, and changes made through it fire no events.
     */
    protected ArrayList data = new ArrayList();
    private Object selected;

    public DXDefaultComboModel(List data) {
        this.data.addAll(data);
    }

    public DXDefaultComboModel() {
    }

    public int getSize() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public void setSelectedItem(Object anItem) {
        selected = anItem;
        // A range of -1 to -1 is the ComboBoxModel convention for a selection change.
        fireContentsChanged(this, -1, -1);
    }

    public void clear() {
        if (data.size() > 0) {
            int lastIndex = data.size() - 1;
            data.clear();
            fireIntervalRemoved(this, 0, lastIndex);
        }
    }

    /**
     * Index equal to size appends. A larger index throws, and a negative one fails in subList.
     * With [a, b, c], insert(1, "x") gives [a, x, b, c] and fires an event for 1 to 1.
     */
    public void insert(int index, String value) {
        ArrayList tmp = new ArrayList();
        if (index > data.size() - 1) {
            if (index == data.size()) {
                data.add(value);
                fireIntervalAdded(this, index, index);
                return;
            } else throw new IndexOutOfBoundsException(String.format("index = %d, size = %d", index, data.size()));
        }
        tmp.addAll(data.subList(0, index));
        tmp.add(value);
        tmp.addAll(data.subList(index, data.size()));
        data.clear();
        data.addAll(tmp);
        fireIntervalAdded(this, index, index);
    }

    public int indexOf(Object object) {
        return data.indexOf(object);
    }

    /**
     * The key is always passed as the comparator's first argument. Returns -1 when nothing
     * compares equal.
     */
    public int indexOf(Object key, Comparator comparator) {
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            if (comparator.compare(key, o) == 0) return i;
        }
        return -1;
    }

    /**
     * With 3 items, adding 2 fires an added event for 3 to 4. Both branches give the same range,
     * and an empty list fires nothing.
     */
    public void addAll(List objects) {
        if (objects.size() > 0) {
            int size = data.size();
            if (size == 0) {
                data.addAll(objects);
                fireIntervalAdded(this, 0, data.size() - 1);
            } else {
                data.addAll(objects);
                fireIntervalAdded(this, size, data.size() - 1);
            }
        }
    }

    /**
     * Each value removes its first equal element and fires one event. Values that are not present
     * are skipped.
     */
    public void removeAll(List objects) {
        for (int i = 0; i < objects.size(); i++) {
            Object value = objects.get(i);
            remove(value);
        }
    }

    private void remove(Object value) {
        int index = data.indexOf(value);
        if (index >= 0) {
            data.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }

    public void add(Object o) {
        data.add(o);
        fireIntervalAdded(this, data.size() - 1, data.size() - 1);
    }

    public void fireChanged(List objects) {
        for (int i = 0; i < objects.size(); i++) {
            Object value = objects.get(i);
            fireChanged(value);
        }
    }

    /**
     * Only the first equal element is reported as changed.
     */
    private void fireChanged(Object value) {
        int index = data.indexOf(value);
        if (index >= 0) fireContentsChanged(this, index, index);
    }

    public Object getSelectedItem() {
        return selected;
    }

    public List getData() {
        return data;
    }
}
