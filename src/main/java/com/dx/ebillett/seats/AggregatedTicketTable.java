/*
 * Shows aggregated tickets (title, count, price) in a three-column table whose rows come from a
 * database query built from a caller-supplied where clause. The inner model runs the query on a
 * new thread and hands the resulting list to the Swing event thread, which appends it to the
 * model's data and fires an insert event so the table repaints. The renderer left-aligns the first
 * column and right-aligns the numeric ones.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.AggregatedTicket;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class AggregatedTicketTable extends DXTable
{
  private Model model = new Model();

  public AggregatedTicketTable()
  {
    this(null);
  }

  public AggregatedTicketTable(String wherePart)
  {
    // A null where clause skips the query, leaving the table empty until load is called.
    if (wherePart != null)
    {
      model.load(wherePart);
    }
    setModel(model);
    configureColumn(0, "Tittel", 100);
    configureColumn(1, "Antall", 50);
    configureColumn(2, "Pris", 50);

    setRenderer(new Renderer());
  }

  /**
   * Each call appends a fresh query result to the rows already shown; call clear first to replace
   * them.
   */
  public void load(String wherePart)
  {
    model.load(wherePart);
  }
  
  public void clear()
  {
    model.clear();
  }

  private class Renderer extends DefaultTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
          row, column);

      setHorizontalAlignment(column > 0 ? DefaultTableCellRenderer.RIGHT
          : DefaultTableCellRenderer.LEFT);

      return this;
    }
  }

  private class Model extends DXAbstractTableModel<AggregatedTicket>
  {
    public void load(final String wherePart)
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            final List<AggregatedTicket> list = DataObject.load(
                AggregatedTicket.class, AggregatedTicket.getSql(wherePart));
            // The list is added on the event thread so the model's data only changes where Swing
            // reads it.
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                data.addAll(list);
                fireTableRowsInserted(0, data.size() - 1);
              }
            });
          } catch (DatabaseException e)
          {
            GuiUtil.showError(e);
          }
        }
      }).start();
    }

    public int getColumnCount()
    {
      return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      AggregatedTicket ticket = data.get(rowIndex);
      switch (columnIndex)
      {
      case 0:
        return ticket.getTittel();
      case 1:
        return ticket.getAntall();
      default:
        return ticket.getPris();
      }
    }
  }
}
