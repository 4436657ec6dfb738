/*
 * Lists the bbs_transaction rows belonging to one receipt, loading them by receipt ID on a
 * background thread and adding them on the event thread. A generation counter makes sure only the
 * latest selection's rows are shown, and getValueAt maps each entry to seven display columns.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.BBSLogEntry;
import com.dx.ebillett.models.Ebreceipt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class BBSLogModel extends PaymentLogModel<BBSLogEntry>
{
  private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(
      DateFormat.SHORT, DateFormat.SHORT);

  /**
   * Incremented on every select; each background load keeps its own copy and its rows are dropped
   * if another select has happened since. Example: selecting receipt A (generation 1) and then B
   * (generation 2) before A's query returns leaves only B's rows.
   */
  private int loadGeneration;

  public void select(final Ebreceipt receipt)
  {
    clear();
    // Clearing and bumping the generation happen before the null check, so selecting null empties
    // the table and also discards the result of any load still running.
    final int generation = ++loadGeneration;

    if (receipt != null)
    {
      // Load in bg
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            long start = System.currentTimeMillis();
            final List<BBSLogEntry> entries = DataObject.load(
                BBSLogEntry.class,
                "select * from bbs_transaction where utref = ?", receipt
                    .getId());
            Logger.log(Logger.LogType.DEBUG, "Loaded bbs-transactions in %dms",
                System.currentTimeMillis() - start);
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                if (generation == loadGeneration)
                {
                  addAll(entries);
                }
              }
            });
          } catch (DatabaseException e)
          {
            GuiUtil.showError(e);
          }
        }
      }).start();
    }
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    BBSLogEntry entry = get(rowIndex);

    switch (columnIndex)
    {
    case 0:
      return entry.getRequest();
    case 1:
      return entry.getResponse();
    case 2:
      return dateTimeFormat.format(entry.getStart());
    case 3:
      return TextUtil.format(entry.getAmount());
    case 4:
      return dateTimeFormat.format(entry.getDateTime());
    case 5:
      // Column 5 is always blank, as is any column index above 6.
      return "";
    case 6:
      return entry.getMessage();
    }

    return "";
  }
}
