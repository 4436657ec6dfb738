/*
 * Table model of every artist belonging to the connected partner, with eleven columns from name
 * and status through food. The management and agency names come from supplier rows in leverandor.
 * load queries on a new thread, passing this model as container, and adds the rows on the event
 * thread. The three object callbacks then remove, append or update single rows on the event
 * thread. cleanup undoes the registration and empties the table.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class ArtistModel extends DXAbstractTableModel<Artist> implements DataObjectContainer {

    public void load() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Both left joins keep artists that have no management or agency. The two
                    // aliases supply the management and agency values, and rows come back ordered
                    // by artist name.
                    final List<Artist> artists = DataObject.load(Artist.class, ArtistModel.this, "select *, sup1.navn as management, sup2.navn as agency from artist left join leverandor sup1 on artist.management_id = sup1.id left join leverandor sup2 on artist.byraa_id = sup2.id where artist.partner_id = ? order by artist.navn", Connection.getInstance().getPartner().getPartnerID());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addAll(artists);
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();   
    }

    public int getColumnCount() {
        // Must match the cases in getValueAt, which cover indices 0 to 10.
        return 11;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Artist artist = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return artist.getName();
            case 1:
                return artist.getStatus();
            case 2:
                return artist.getManagement();
            case 3:
                return artist.getAgency();
            case 4:
                return artist.getAdr1();
            case 5:
                return artist.getAdr2();
            case 6:
                return artist.getPostalCode();
            case 7:
                return artist.getPost();
            case 8:
                return artist.getEmail();
            case 9:
                return artist.getNationality();
            case 10:
                return artist.getFood();
            // Reached only for an index of 11 or more, outside getColumnCount.
            default:
                return null;
        }
    }

    public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    Artist artist = (Artist) objects.get(i);
                    int index = data.indexOf(artist);
                    if (index >= 0) {
                        // Each removal fires its own event right away, so the table is told about
                        // every deleted index before the next lookup.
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
                    Artist artist = (Artist) objects.get(i);
                    // Appended at the end even though load sorts by name. contains keeps an artist
                    // that is already listed from appearing twice.
                    if (!data.contains(artist)) {
                        data.add(artist);
                        int row = data.size() - 1;
                        fireTableRowsInserted(row, row);
                    }
                }
            }
        });
    }

    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    Artist artist = (Artist) objects.get(i);
                    int index = data.indexOf(artist);
                    if (index >= 0) {
                        // The listed object is updated in place from the changed copy, and only
                        // that row is repainted.
                        data.get(index).update(artist);
                        fireTableRowsUpdated(index, index);
                    }
                }
            }
        });
    }

    public void cleanup() {
        // Releases the registration made when load passed this model as container, then empties
        // the rows.
        DatabaseWatcher.getInstance().release(this);
        clear();
    }
}
