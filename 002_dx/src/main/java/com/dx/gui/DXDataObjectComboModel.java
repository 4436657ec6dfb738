/*
 * Combo model filled with DataObject rows loaded from a query, and kept current through the
 * DataObjectContainer callbacks. Loading runs off the calling thread in load, or on it in
 * loadSynched. All list changes and events are posted to the Swing event thread with invokeLater.
 * Each load first calls DatabaseWatcher.release for this model, and release exposes the same call.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;

import java.util.List;

import javax.swing.SwingUtilities;

public class DXDataObjectComboModel extends DXDefaultComboModel implements DataObjectContainer {
    public DXDataObjectComboModel() {
    }

    public DXDataObjectComboModel(Class<? extends DataObject> dbClass, String query, Object... args) {
        load(dbClass, query, args);
    }

    /**
     * Returns at once. The query runs on a new thread, and a DatabaseException is passed to
     * GuiUtil.showError.
     */
    public void load(final Class<? extends DataObject> dbClass, final String query, final Object... args) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    loadSynched(dbClass, query, args);
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    public void release() {
        DatabaseWatcher.getInstance().release(this);
    }

    /**
     * Blocks the calling thread while loading. The returned count comes from the loaded list, and
     * the model is only replaced later on the event thread.
     */
    public int loadSynched(Class<? extends DataObject> dbClass, String query, Object... args) throws DatabaseException {
        DatabaseWatcher.getInstance().release(this);
        final List<? extends DataObject> list = DataObject.load(dbClass, this, query, args);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                clear();
                addAll(list);
            }
        });
        return list == null ? 0 : list.size();
    }

    public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                removeAll(objects);
            }
        });
    }

    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addAll(objects);
            }
        });
    }

    /**
     * Matching uses equals through indexOf. Existing instances are updated in place on the calling
     * thread, so the combo keeps the same objects, and only the repaint event is posted to the
     * event thread.
     */
    public void objectsChanged(final List<DataObject> objects) {
        for (int i = 0; i < objects.size(); i++) {
            DataObject dataObject = objects.get(i);
            int index = data.indexOf(dataObject);
            if (index >= 0) {
                ((DataObject)data.get(index)).update(dataObject);
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireChanged(objects);
            }
        });

    }
}
