/*
 * Lists the current partner's sale transactions between two dates with time, user, amount and
 * annulled sum. The model loads once at construction and again on reload: it clears on the event
 * thread, queries on a background thread, then replaces the rows on the event thread. The renderer
 * blanks a zero annulled sum and right-aligns the two amount columns.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class TransactionLogTable extends DXTable {
  private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
  /**
   * Defaults are Util.today() and the moment of construction; the query compares whole days, so
   * every transaction dated on the to day is included.
   */
  private Date from = Util.today();
  private Date to = new Date();
  private Model model = new Model();
  
  public TransactionLogTable() {
    setModel(model);
    configureColumn(0, "Tidspunkt", 100);
    configureColumn(1, "Bruker", 100);
    configureColumn(2, "Beløp", 100);
    configureColumn(3, "Annullert", 100);
    
    setRenderer(new Renderer());
  }
  
  /**
   * The setters only store the dates; nothing reloads until reload is called.
   */
  public void setFrom(Date from) {
    this.from = from;
  }
  
  public void setTo(Date to) {
    this.to = to;
  }
  
  public void reload() {
    model.loadData();
  }
  
  public SaleTransaction getSelectedTransaction() {
    // Returns null when no row is selected, where getSelectedRow gives -1.
    if (getSelectedRow() >= 0) {
      return model.get(getSelectedRow());
    } else {
      return null;
    }
  }
  
  private class Model extends DXAbstractTableModel<SaleTransaction> {
    public Model() {
      loadData();
    }
    
    private void loadData() {
      // Clearing first empties the table at once while the query runs.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          clear();
        }
      });
      
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // Each transaction with non-negative totalt gets the sum of totalt over the
            // transactions whose ref_id points to it; for example, transaction 10 with referencing
            // rows of -200 and -100 shows annullert -300. Results come newest id first.
            final List<SaleTransaction> list = 
              DataObject.load(SaleTransaction.class, 
                  "select e1.*, sum(e2.totalt) as annullert from eb_transaksjoner e1 " +
                		  "left join eb_transaksjoner e2 on e1.id = e2.ref_id where e1.p_id = ? " +
                		  "and date(e1.tidspunkt) >= ? and date(e1.tidspunkt) <= ? and e1.totalt >= 0 " +
                		  "group by e1.id order by e1.id desc", 
                Connection.getInstance().getPartner().getPartnerID(), from, to);
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                // Clearing again before adding replaces the rows instead of appending them when
                // two reloads overlap.
                Model.this.clear();
                Model.this.addAll(list);
              }
            });
            
          } catch (DatabaseException e) {
            GuiUtil.showError(e);
          }
        }
      }).start();
    }
    
    @Override
    public int getColumnCount() {
      return 4;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // A row index beyond the loaded data yields a placeholder text instead of an exception.
      if (rowIndex >= data.size()) {
        return "Whoops";
      }
      SaleTransaction transaction = data.get(rowIndex);
      
      switch (columnIndex) {
      case 0:
        return dateFormat.format(transaction.getTimestamp());
      case 1:
        return transaction.getUser();
      case 2:
        return transaction.getAmount();
      default:
        return transaction.getAnnulled();
          
      }
    }
    
  }
  
  private class Renderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row,
        int column) {
      // A zero annulled sum in column 3 is shown blank; the value is cast to Double.
      if (column == 3 && ((Double)value).doubleValue() == 0) {
        value = "";
      }
      
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Columns 2 and 3 hold amounts and are right-aligned; time and user stay left-aligned.
      setHorizontalAlignment(column > 1 ? RIGHT : LEFT);
      return this;
    }
  }
}
