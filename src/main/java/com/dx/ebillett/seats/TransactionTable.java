/*
 * Shows one group of related sale transactions: the root transaction and every transaction whose
 * ref_id points to it. Each load clears the table on the event thread, runs the query on a
 * background thread and adds the result only if no later load has started since, which a
 * generation counter checks.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class TransactionTable extends DXTable {
  private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
  private Model model;
  
  public TransactionTable() {
    model = new Model();
    setModel(model);
    
    configureColumn(0, "Tidspunkt", 100);
    configureColumn(1, "Bruker", 100);
    configureColumn(2, "Beløp", 100);
  }
  
  public void load(SaleTransaction transaction) {
    model.load(transaction);
  }
  
  private class Model extends DXAbstractTableModel<SaleTransaction> {
    /**
     * Counts load calls; each call takes the next value as its generation.
     */
    private final AtomicInteger loadCount = new AtomicInteger();
    
    @Override
    public int getColumnCount() {
      return 3;
    }
    
    public void load(final SaleTransaction transaction) {
      // Example: load A takes generation 1 and load B takes 2; when A's query ends after B
      // started, 1 differs from 2 and A's rows are dropped.
      final int generation = loadCount.incrementAndGet();
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          clear();
        }
      });
      
      // A null transaction only clears the table.
      if (transaction != null) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              String sql = "select * from eb_transaksjoner where id = ? or ref_id = ?";
              Query query;
              // A negative ref id marks a root transaction, so its own id is used; otherwise its
              // ref id is used. Transaction 7 with ref id -1 and transaction 9 with ref id 7 both
              // query id 7, so either one shows the same group.
              if (transaction.getRefID() < 0) {
                query = new Query(sql, transaction.getID(), transaction.getID());
              } else {
                query = new Query(sql, transaction.getRefID(), transaction.getRefID());
              }
              
              final List<SaleTransaction> list = 
                DataObject.load(SaleTransaction.class, query.sql, query.args);
              
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  if (generation == loadCount.get()) {
                    addAll(list);
                  }
                }
              });
              
            } catch (DatabaseException e) {
              GuiUtil.showError(e);
            }
          }
        }).start();
      }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Column 0 is the formatted time, column 1 the user and the default branch, column 2, the
      // amount.
      SaleTransaction transaction = data.get(rowIndex);
      
      switch (columnIndex) {
      case 0:
        return dateFormat.format(transaction.getTimestamp());
      case 1:
        return transaction.getUser();
      default:
        return transaction.getAmount();
          
      }
    }
    
  }
  
}
