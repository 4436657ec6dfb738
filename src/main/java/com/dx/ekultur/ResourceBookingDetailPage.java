/*
 * Read-only detail page that lists the resource bookings of the selected order and lets the user
 * delete one. select and cleanup both go through Model.load, which clears the rows, queries in a
 * background thread and adds the results on the event thread. The model is passed to that query as
 * its container, so the watcher's objectsAdded, objectsRemoved and objectsChanged callbacks keep
 * its rows in step. A generation counter lets a newer load discard the results of older ones.
 * delete works off the event thread and never touches the model, asking the watcher to reload
 * bookings instead.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ResourceBookingDetailPage extends JPanel implements DetailPage<Ordre>, DeleteProxy {
  private Model model = new Model();
  private DXTable table = new DXTable(model);

  private EfestivalWindow window;
  
  public ResourceBookingDetailPage() {
    super(new BorderLayout());
    add(new StripedScrollPane(table), BorderLayout.CENTER);
    
    table.configureColumn(0, "Fra", 80);
    table.configureColumn(1, "Til", 80);
    table.configureColumn(2, "Ant", 60, SwingConstants.RIGHT);
    table.configureColumn(3, "Ressurs", 200);
    table.configureColumn(4, "Pris", 80, SwingConstants.RIGHT);
    
    Proxies.applyCapabilities(table, this);
  }

  @Override
  public boolean validateValues() throws DatabaseException {
    return true;
  }

  @Override
  public String getName() {
    return "Ressurser";
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public void select(Ordre object) {
    model.load(object);
  }

  @Override
  public void saveValues() throws DatabaseException {}

  @Override
  public String getAdditionalInformation() {
    // Shows the row count in parentheses, for example (3) for three bookings.
    return String.format("(%d)", model.getRowCount());
  }

  @Override
  public void setEfestivalWindow(EfestivalWindow window) {
    this.window = window;
  }

  @Override
  public void cleanup() {
    // Loading null empties the table and releases the model from the watcher without starting a
    // query.
    model.load(null);
  }
  
  @Override
  public void changed(Ordre object) {}
  
  @Override
  public boolean isChanged() {
    // Bookings are not edited here, so the page never reports unsaved changes and saveValues does
    // nothing.
    return false;
  }

  @Override
  public void clearChanges() {}

  @Override
  public void addChangeListener(ChangeListener listener) {}

  @Override
  public void removeChangeListener(ChangeListener listener) {}

  @Override
  public boolean canDelete() {
    return table.getSelectedRow() >= 0;
  }
  
  @Override
  public void delete() {
    // The booking is read on the event thread before the worker starts, so a later change of
    // selection does not change which one is deleted.
    final ResourceBooking resourceBooking = model.get(table.getSelectedRow());
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          resourceBooking.delete();
          DatabaseWatcher.getInstance().reload(ResourceBooking.class);
          window.updateTitle(ResourceBookingDetailPage.this);
        } catch (DatabaseException e) {
          GuiUtil.showError(e);
        }
      }
    }).start();
  }
  
  @Override
  public String getDeleteActionName() {
    return "fjerne";
  }
  
  @Override
  public String getDeleteDescription() {
    ResourceBooking resourceBooking = model.get(table.getSelectedRow());
    // Falls back to a generic word when no booking is returned for the selection.
    return resourceBooking != null ? resourceBooking.getResourceName() : "ressurs";
  }
  
  private class Model extends DXAbstractTableModel<ResourceBooking> implements DataObjectContainer {
    /**
     * Held for the whole query, so background loads run one at a time.
     */
    private final Object loadLock = new Object();
    /**
     * Bumped by each load; a worker whose captured value no longer matches gives up. volatile
     * makes the bump visible to the worker threads.
     */
    private volatile int generation;

    public void load(final Ordre ordre) {
      final int loadGeneration = ++generation;
      // The model is released from the watcher before the old order's rows are cleared.
      DatabaseWatcher.getInstance().release(this);
      
      clear();
      
      window.updateTitle(ResourceBookingDetailPage.this);
      
      if (ordre == null)
        return;

      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            synchronized (loadLock) {
              // Checked before querying, so a load that waited on the lock while a newer one was
              // requested skips its query.
              if (loadGeneration != generation)
                return;
              final List<ResourceBooking> bookings = DataObject.load(ResourceBooking.class, Model.this, "select ressurs_booking.*, ressurs.navn from ressurs_booking, ressurs where ressurs_booking.ordre_id = ? and ressurs_booking.ressurs_id = ressurs.id", ordre.getOrdreID());
              // If a newer load began during the query, the model is released from the watcher
              // again and the fetched rows are dropped.
              if (loadGeneration != generation) {
                DatabaseWatcher.getInstance().release(Model.this);
                return;
              }
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  // Checked once more on the event thread, since a newer load may have cleared the
                  // table after this task was queued.
                  if (loadGeneration != generation)
                    return;
                  addAll(bookings);
                  window.updateTitle(ResourceBookingDetailPage.this);
                }
              });
            }
          } catch(DatabaseException e) {
            GuiUtil.showError(e);
          }
        }
      }).start();
      
    }

    @Override
    public int getColumnCount() {
      return 5;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      ResourceBooking booking = data.get(rowIndex);
      switch(columnIndex) {
        case 0:return TextUtil.formatDate(booking.getFrom());
        case 1:return TextUtil.formatDate(booking.getTo());
        case 2:return booking.getNumber();
        case 3:return booking.getResourceName();
        default:
          // The price is truncated to a whole number, so 149.9 shows as 149; a null price yields
          // null.
          Float price = booking.getPrice();
          return price != null ? price.intValue() : null;
      }
    }

    @Override
    public void objectsRemoved(final List<DataObject> objects) {
      // Rows are changed only on the event thread, so each callback posts its work there.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          for (int i=0; i<objects.size(); i++) {
            ResourceBooking booking = (ResourceBooking)objects.get(i);
            // contains relies on ResourceBooking.equals, which compares ids only.
            if (data.contains(booking))
              remove(booking);
          }
        }
      });
    }

    @Override
    public void objectsAdded(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          for (int i=0; i<objects.size(); i++) {
            ResourceBooking booking = (ResourceBooking)objects.get(i);
            // Bookings already listed are skipped, so a reload does not add duplicate rows.
            if (!data.contains(booking))
              add(booking);
          }
        }
      });
    }

    @Override
    public void objectsChanged(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          for (int i=0; i<objects.size(); i++) {
            ResourceBooking booking = (ResourceBooking)objects.get(i);
            int index = data.indexOf(booking);
            if (index >= 0) {
              // The listed instance keeps its identity and takes the incoming editable fields and
              // name.
              data.get(index).update(booking);
              update(booking);
            }
          }
        }
      });
    }
  }
}
