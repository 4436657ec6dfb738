/*
 * Modal dialog for browsing sale transactions: the left side lists transactions within a date
 * range and a tab on the right shows the payments of the selected one. Selecting a row passes that
 * transaction to PaymentTable. The refresh action copies the two date fields into the list,
 * reloads it and loads PaymentTable with null.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateField;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class TransactionLog extends JDialog implements ListSelectionListener {
  private DateField dfFrom = new DateField();
  private DateField dfTo = new DateField();
  private TransactionLogTable table;
  private PaymentTable paymentTable;
  
  public TransactionLog() throws HeadlessException {
    // Modal over the main frame, so the rest of the application waits while the dialog is open.
    super(GuiUtil.getMainFrame(), "Transaksjoner", true);
    
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    
    table = new TransactionLogTable();
    
    JPanel pnlMain = new JPanel(new SplitLayout(true, .6f));
    pnlMain.add(new StripedScrollPane(table), "LEFT");
    
    JTabbedPane tabbedPane = new JTabbedPane();
    paymentTable = new PaymentTable();
    tabbedPane.add(new StripedScrollPane(paymentTable), "Betalinger");
    
    // Registered on the table's selection model so each new row selection loads that transaction's
    // payments.
    table.getSelectionModel().addListSelectionListener(this);
    
    pnlMain.add(tabbedPane, "RIGHT");
    
    content.add(pnlMain, BorderLayout.CENTER);
    
    DXToolbar toolbar = new DXToolbar();
    toolbar.add(dfFrom);
    toolbar.add(dfTo);
    toolbar.add(new RefreshAction());
    
    content.add(toolbar, BorderLayout.NORTH);
  }
  
  /**
   * Because the dialog is modal, setVisible(true) blocks the caller until the dialog is closed.
   */
  public void display() {
    setSize(600, 400);
    GuiUtil.center(this);
    setVisible(true);
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Events during a drag are skipped, so payments load once for the final selection; with no row
    // selected the transaction is null.
    if (!e.getValueIsAdjusting()) {
      SaleTransaction transaction = table.getSelectedTransaction();
      loadTables(transaction);
    }
  }

  private void loadTables(SaleTransaction transaction) {
    paymentTable.load(transaction);
    
  }

  private class RefreshAction extends GenericAction {
    public RefreshAction() {
      super("Oppfristk", "Oppfrisk", 
          GuiUtil.ensureSize(ImageLoader.loadImageIcon("dx", "sync.gif"), 16, 16));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The dates take effect only through reload; after it the old selection no longer matches
      // the new rows, so the payments tab is given null.
      table.setFrom(dfFrom.getDate());
      table.setTo(dfTo.getDate());
      table.reload();
      loadTables(null);
    }
  }

}
