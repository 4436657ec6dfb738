/*
 * Shows, as a combo box model, only those items of a wrapped model that pass every added
 * ComboFilter, and keeps its own copy of them in data. It listens to the wrapped model and mirrors
 * additions, removals and changes into data, firing matching events, while filter() rebuilds data
 * from scratch. The initial fill and each addFilter run later on the event thread, so filters and
 * data are changed there.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DXFilteredComboModel extends AbstractListModel implements ComboBoxModel, ListDataListener {
    /**
     * An item must be accepted by all filters; a single rejection drops it.
     */
    private ArrayList<ComboFilter> filters = new ArrayList();
    private ArrayList<Object> data = new ArrayList();
    private Object selected;
    private ComboBoxModel realModel;

    /*
       The "realModel" is the combo's real data model
    */
    public DXFilteredComboModel(ComboBoxModel realModel) {
        this.realModel = realModel;
        realModel.addListDataListener(this);

        // deferred so it runs on the EDT after the current task has completed
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // An empty wrapped model is not filtered, since data is empty then anyway.
                if (DXFilteredComboModel.this.realModel.getSize() > 0) {
                    filter();
                }
            }
        });
    }

    public void addFilter(final ComboFilter filter) {
        // deferred so it runs on the EDT after the current task has completed
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                filters.add(filter);
                filter();
            }
        });
    }

    public int getSize() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public void setSelectedItem(Object anItem) {
        // Items outside the filtered list are ignored, and the index pair -1,-1 is the Swing
        // convention for a selection change.
        if (data.contains(anItem)) {
            selected = anItem;
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void filter() {
        // Listeners are first told the whole old range is gone, then the new range is reported.
        // For example, wrapped [a,b,c] with b rejected gives data [a,c] and intervalAdded 0..1.
        if (data.size() > 0) {
            int size = data.size();
            data.clear();
            fireIntervalRemoved(this, 0, size-1);
        }

        for (int i=0; i < realModel.getSize(); i++) {
            boolean add = true;
            Object object = realModel.getElementAt(i);

            for (int j=0; j < filters.size(); j++) {
                ComboFilter filter = filters.get(j);
                if (!filter.accept(this, object)) {
                    add = false;
                    break;
                }
            }
            if (add) data.add(object);
        }
        if (data.size() > 0) {
            fireIntervalAdded(this, 0, data.size()-1);
        }
    }

    public void intervalAdded(ListDataEvent e) {
        for (int i=e.getIndex0(); i <= e.getIndex1(); i++) {
            Object object = realModel.getElementAt(i);
            boolean add = true;

            for (int j=0; j < filters.size(); j++) {
                ComboFilter filter = filters.get(j);
                if (!filter.accept(this, object)) {
                    add = false;
                    break;
                }
            }

            if (add) {
                // Accepted items are appended at the end of data, not at their wrapped-model
                // position, so after inserts the order can differ from the wrapped model.
                int index = data.size();
                data.add(object);
                fireIntervalAdded(this, index, index);
            }
        }   
    }

    public void intervalRemoved(ListDataEvent e) {
        // Walks backwards so removing an entry doesn't shift the indexes still to be visited. An
        // entry stays while any equal item is still in the wrapped model.
        for (int index = data.size()-1; index >= 0; index--) {
            if (!inRealModel(data.get(index))) {
                data.remove(index);
                fireIntervalRemoved(this, index, index);
            }
        }   
    }

    private boolean inRealModel(Object object) {
        for (int i=0; i < realModel.getSize(); i++) {
            if (Util.equals(object, realModel.getElementAt(i))) return true;
        }
        return false;
    }

    /**
     * A changed item stays in data at its place and is reported as changed.
     */
    public void contentsChanged(ListDataEvent e) {
        for (int i=e.getIndex0(); i <= e.getIndex1(); i++) {
            int index = data.indexOf(realModel.getElementAt(i));
            if (index >= 0) {
                data.set(index, realModel.getElementAt(i));
                fireContentsChanged(this, index, index);
            }
        }
    }
}
