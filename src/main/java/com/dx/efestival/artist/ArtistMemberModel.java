/*
 * Table model listing the members of one artist by first name, last name and type, kept current
 * through database callbacks. load increments a generation counter, releases this model from the
 * DatabaseWatcher and clears the rows. It then fetches the members on a new thread, passing this
 * model as their container. objectsAdded, objectsRemoved and objectsChanged patch single rows on
 * the event thread. Comparing generations means only the newest load fills the table, and loadLock
 * runs the background loads one at a time.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class ArtistMemberModel extends DXAbstractTableModel<ArtistMember> implements DataObjectContainer {

    /**
     * Generation of the newest load. It is volatile so background threads see increments made by
     * later load calls.
     */
    private volatile int loadCount;
    /**
     * Held for the whole background load, so only one thread queries and checks generations at a
     * time.
     */
    private final Object loadLock = new Object();

    public int getColumnCount() {
        return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ArtistMember member = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return member.getFirstName();
            case 1:
                return member.getLastName();
            default:
                return member.getType();
        }
    }

    public void load(final Artist artist) {
        final int generation = ++loadCount;
        // Drops the registration made by the previous load before its rows are cleared.
        DatabaseWatcher.getInstance().release(this);
        clear();
        if (artist != null) {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (loadLock) {
                    try {
                        // Skips the query altogether when a newer load started while this thread
                        // waited for the lock.
                        if (generation != loadCount) {
                            return;
                        }
                        final List<ArtistMember> members = DataObject.load(ArtistMember.class, ArtistMemberModel.this, "select * from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id order by fornavn, etternavn", artist.getId());
                        // A newer load drops this result and the watcher registration that came
                        // with it.
                        if (generation != loadCount) {
                            DatabaseWatcher.getInstance().release(ArtistMemberModel.this);
                            return;
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // addAll runs on the event thread. Results from an earlier load
                                // are dropped once a newer load has started.
                                if (generation == loadCount) {
                                    addAll(members);
                                }
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                    }
                }
            }).start();
        }
    }

    public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    ArtistMember member = (ArtistMember) objects.get(i);
                    // indexOf depends on the members' equals. A member that is not in the table is
                    // ignored.
                    int index = data.indexOf(member);
                    if (index >= 0) {
                        data.remove(index);
                        fireTableRowsDeleted(index, index);
                    }
                }
            }
        });
    }

    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    ArtistMember member = (ArtistMember) objects.get(i);
                    // contains keeps a member that arrives through both a load and this callback
                    // from being listed twice. New rows go at the end, not into the name order the
                    // query uses.
                    if (!data.contains(member)) {
                        data.add(member);
                        int index = data.size() - 1;
                        fireTableRowsInserted(index, index);
                    }
                }
            }
        });
    }

    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    ArtistMember member = (ArtistMember) objects.get(i);
                    int index = data.indexOf(member);
                    if (index >= 0) {
                        // The row's own object is updated from the changed copy rather than
                        // replaced, so the table keeps the same references.
                        data.get(index).update(member);
                        fireTableRowsUpdated(index, index);
                    }
                }
            }
        });
    }
}
