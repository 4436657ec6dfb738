/*
 * Generic list model over an ArrayList that fires one event per bulk add and per clear.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class DXDefaultListModel<T> extends AbstractListModel {
    protected ArrayList<T> data = new ArrayList<T>();

    public int getSize() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    /**
     * An empty list fires no event.
     */
    public void addAll(List<T> list) {
        // With 2 items, adding 3 fires an added event for 2 to 4.
        int size = data.size();
        data.addAll(list);
        if (!list.isEmpty()) {
            fireIntervalAdded(this, size, size + list.size() - 1);
        }
    }

    public void clear() {
        if (data.size() > 0) {
            int size = data.size();
            data.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    public void add(T object) {
        data.add(object);
        // The new last row is reported as a contents change for that index.
        fireContentsChanged(this, data.size() - 1, data.size() - 1);
    }
}
