/*
 * Shows orders from OrdreCache in a three-column table (number, name, tenant) inside a scroll
 * pane, with type-ahead search and a date filter that is on by default. The inner Model copies the
 * matching orders into its own list, registers with the cache as an OrdreListener and applies
 * added, changed and removed orders on the Swing event thread, so cleanup is needed to unregister
 * it. isSameLeietaker and the current Filter together decide which orders match, and setLeietaker
 * and filter rebuild the list. A left double-click on an order either notifies the registered
 * ActionListener or opens an Ordrer dialog.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.OrdreListener;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.Searchable;
import com.dx.gui.SpeedSearch;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class OrdreTable extends JScrollPane implements Searchable
{
  private SearchAndSortTable table;
  private Model model;
  private StringBuffer searchBuffer = new StringBuffer();
  private Leietaker leietaker;
  /**
   * When no tenant is set, true shows every order and false shows none.
   */
  private boolean displayAllOnNull;
  /**
   * When set, a double-click goes to this listener instead of opening the order dialog.
   */
  private ActionListener actionListener;
  private boolean viewOnly;

  public OrdreTable(boolean viewOnly)
  {
    this(null, true);
    this.viewOnly = viewOnly;
  }

  public void setActionListener(ActionListener actionListener)
  {
    this.actionListener = actionListener;
  }

  public OrdreTable(Leietaker leietaker, boolean displayAllOnNull)
  {
    this.leietaker = leietaker;
    this.displayAllOnNull = displayAllOnNull;
    table = new SearchAndSortTable();
    model = new Model();
    table.setModel(model);
    // Columns stay as configured below; with automatic creation a model structure change would
    // rebuild them with default headers and widths.
    table.setAutoCreateColumnsFromModel(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableColumnModel columnModel = table.getColumnModel();
    columnModel.getColumn(0).setHeaderValue("ID");
    columnModel.getColumn(0).setPreferredWidth(100);
    columnModel.getColumn(1).setHeaderValue("Navn");
    columnModel.getColumn(1).setPreferredWidth(300);
    columnModel.getColumn(2).setHeaderValue("Leietaker");
    columnModel.getColumn(2).setPreferredWidth(200);

    table.setShowGrid(false);
    table.setShowVerticalLines(true);
    setOpaque(true);
    setBackground(Color.white);
    setViewportView(table);
    getViewport().setOpaque(true);
    getViewport().setBackground(Color.white);
    table.addKeyListener(new SpeedSearch(this));
    if (!viewOnly)
    {
      table.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // Only a left double-click reacts; a click below the last row gives row -1, for which
          // getOrdre returns null and nothing happens.
          if(e.getClickCount()> 1  && SwingUtilities.isLeftMouseButton(e))
          {
            Ordre ordre = getOrdre(getRowAt(e));
            if(ordre != null)
            {
              if(actionListener != null)
              {
                // The event's source is the mouse adapter and it carries no order; the order
                // itself is available from getSelectedOrdre.
                actionListener.actionPerformed(new ActionEvent(this, 1, ""));
              }
              else
              {
                new Ordrer(GuiUtil.getMainFrame(), ordre, false).display();
              }
            }
          }
        }
      });
    }
  }

  private boolean isSameLeietaker(Ordre ordre)
  {
    // With no tenant the answer depends only on displayAllOnNull; otherwise an order whose tenant
    // the cache cannot find never matches.
    if (leietaker == null) return displayAllOnNull;
    Leietaker leietaker1 = OrdreCache.getInstance().getLeietaker(ordre);
    if (leietaker1 == null) return false;
    return this.leietaker.equals(leietaker1);
  }

  public boolean hasSelection()
  {
    return table.getSelectedRow() >= 0;
  }

  public Ordre getSelectedOrdre()
  {
    if (table.getSelectedRow() < 0) return null;
    return model.data.get(table.getSelectedRow());
  }

  public void addSelectionListener(ListSelectionListener listener)
  {
    table.getSelectionModel().addListSelectionListener(listener);
  }

  public void removeSelectionListener(ListSelectionListener listener)
  {
    table.getSelectionModel().removeListSelectionListener(listener);
  }

  public void cleanup()
  {
    model.cleanup();
  }

  public Component getComponent()
  {
    return table;
  }

  public void search(String text)
  {
    // Selects only the first order whose name contains the text, ignoring case, and stops; with no
    // match the selection stays as it was. Example: "kon" selects the first row named like
    // "Julekonsert".
    for (int i = 0; i < model.data.size(); i++)
    {
      Ordre ordre = model.data.get(i);
      if (ordre.getName().toLowerCase().contains(text.toLowerCase()))
      {
        table.getSelectionModel().setSelectionInterval(i, i);
        return;
      }
    }
  }

  public void setLeietaker(Leietaker selectedLeietaker)
  {
    // update rebuilds the list at once, so the table switches to the new tenant's orders
    // immediately.
    this.leietaker = selectedLeietaker;
    model.update();
  }

  public int getRowAt(MouseEvent e)
  {
    return table.rowAtPoint(e.getPoint());
  }

  public Ordre getOrdre(int row)
  {
    // Guards against the -1 from rowAtPoint and any row past the end.
    if (row < 0 || row >= model.data.size()) return null;
    return model.data.get(row);
  }

  public JTable getTable()
  {
    return table;
  }

  public void filter(boolean on)
  {
    model.filter(on);
  }

  // ********************************************************************
  //
  // Inner Classes
  //
  // ********************************************************************
  private class Model extends AbstractTableModel implements OrdreListener
  {
    /**
     * Rebuilds keep the cache's order; orders added later are appended at the end.
     */
    private ArrayList<Ordre> data = new ArrayList<Ordre>();
    private Filter allFilter = new AllFilter();
    private Filter dateFilter = new DateFilter();
    private Filter filter;

    public Model()
    {
      // Starts with the date filter, so only orders whose period has not ended show until
      // filter(false) is called.
      filter = dateFilter;
      reload();
      // Registered after the first load; the listener stays attached until cleanup.
      OrdreCache.getInstance().addOrdreListener(this);
    }

    /**
     * Appends to data without clearing it, so callers other than the constructor must clear first,
     * as filter does. The first branch skips isSameLeietaker, which would return true there
     * anyway.
     */
    private void reload()
    {
      ArrayList<Ordre> ordrer = OrdreCache.getInstance().getOrdrer();
      if (leietaker == null && displayAllOnNull)
      {
        for (int i = 0; i < ordrer.size(); i++)
        {
          Ordre ordre = ordrer.get(i);
          if (filter.matches(ordre)) data.add(ordre);
        }
      } 
      else
      {
        for (int i = 0; i < ordrer.size(); i++)
        {
          Ordre ordre = ordrer.get(i);
          if (isSameLeietaker(ordre) && filter.matches(ordre)) data.add(ordre);
        }
      }
    }

    public int getRowCount()
    {
      return data.size();
    }

    public int getColumnCount()
    {
      return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Ordre ordre = data.get(rowIndex);
      switch (columnIndex)
      {
        case 0:
          return ordre.getOrdreNummer();

        case 1:
          return ordre.getName();

        case 2:
          Leietaker leietaker1 = OrdreCache.getInstance().getLeietaker(ordre);
          // Orders without a known tenant show an empty cell rather than null.
          return leietaker1 == null ? "" : leietaker1.getNavn();
      }
      return null;
    }

    public void cleanup()
    {
      OrdreCache.getInstance().removeOrdreListener(this);
      // Posted to the event thread like every other data change, so it runs after any updates
      // already posted.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          data.clear();
          fireTableDataChanged();
        }
      });
    }

    public void ordreChanged(final Ordre ordre)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Three cases: an order that no longer matches is removed, one that now matches is
          // appended at the end, and one whose membership is unchanged is left alone without a row
          // update.
          if ((!(isSameLeietaker(ordre) && filter.matches(ordre)) && data.contains(ordre)))
          {
            int index = data.indexOf(ordre);
            data.remove(ordre);
            fireTableRowsDeleted(index, index);
          }
          else if(isSameLeietaker(ordre) && filter.matches(ordre) && !data.contains(ordre))
          {
            data.add(ordre);
            int row = data.indexOf(ordre);
            fireTableRowsInserted(row, row);
          }
        }
      });
    }

    public void ordreAdded(final Ordre ordre)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (isSameLeietaker(ordre) && filter.matches(ordre))
          {
            data.add(ordre);
            // Appended, so the new row is always the last one.
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
          }
        }
      });
    }

    public void ordreRemoved(final Ordre ordre)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (data.contains(ordre))
          {
            int row = data.indexOf(ordre);
            // Removes by index, so the row number in the event is the position the order held.
            data.remove(row);
            fireTableRowsDeleted(row, row);
          }
        }
      });
    }

    /**
     * Builds the new list completely before swapping it in, then refreshes the whole table.
     */
    public void update()
    {
      ArrayList<Ordre> newList = new ArrayList<Ordre>();
      ArrayList<Ordre> ordrer = OrdreCache.getInstance().getOrdrer();
      for (int i = 0; i < ordrer.size(); i++)
      {
        Ordre ordre = ordrer.get(i);
        if (isSameLeietaker(ordre) && filter.matches(ordre)) newList.add(ordre);
      }
      data.clear();
      data.addAll(newList);
      fireTableDataChanged();
    }

    public void filter(boolean on)
    {
      // on selects the date filter, off shows every order regardless of dates.
      if (on)
      {
        filter = dateFilter;
      } 
      else
      {
        filter = allFilter;
      }
      // Cleared because reload only appends.
      data.clear();
      reload();
      fireTableDataChanged();
    }
  }

  private interface Filter
  {
    boolean matches(Ordre ordre);
  }

  private class AllFilter implements Filter
  {
    public boolean matches(Ordre ordre)
    {
      return true;
    }
  }

  private class DateFilter implements Filter
  {
    /**
     * Captured once when the filter is created, so this moment does not advance while the table
     * stays open.
     */
    private Date date = new Date();

    public boolean matches(Ordre ordre)
    {
      // Orders with neither a start nor an end date always pass.
      if (ordre.getFrom() == null && ordre.getTo() == null) return true;
      // Only show items that are in the future (last day)
      return Util.maxTime(ordre.getTo()).compareTo(date) > 0;
    }
  }
}
