package com.dx.ebillett.models;

import com.dx.ebillett.seats.ShoppingBasket;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * SummaryModel som lytter til kurvens hendelser
 */
public class SummaryModel2 extends AbstractTableModel implements TableModelListener {
  /**
   * Konstruktør
   */
  public SummaryModel2() {
    ShoppingBasket.getInstance().addTableModelListener(this);
  }

  /**
   * Henter antall rader
   * @return antall rader (kategorier)
   */
  public int getRowCount() {
    return ShoppingBasket.getInstance().getRowCount();
  }

  /**
   * Henter antallet kolonner
   * @return antall kolonner
   */
  public int getColumnCount() {
    return 3;
  }

  /**
   * Kolonneinnhold
   * @param rowIndex rad-index
   * @param columnIndex kolonne-index
   * @return innhold i kolonnen
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    Object value;
    switch(columnIndex) {
      case 0:
        // Maps columns 0, 1 and 2 to basket columns 1, 5 and 7; any other index also reads column
        // 7.
        value = ShoppingBasket.getInstance().getValueAt(rowIndex, 1);
        break;
      case 1:
        value = ShoppingBasket.getInstance().getValueAt(rowIndex, 5);
        break;
      default:
        value = ShoppingBasket.getInstance().getValueAt(rowIndex, 7);
        break;
    }
    return value;
  }

  /**
   * Tabellen har endret seg
   * @param e hendelse fra tabellendringen
   */
  public void tableChanged(TableModelEvent e) {
    // The basket's event is passed on unchanged, so its column indexes refer to basket columns,
    // not to this model's.
    fireTableChanged(e);
  }
}
