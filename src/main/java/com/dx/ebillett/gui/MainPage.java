/*
 * Builds the main sales screen and wires its parts together. At the top is a partner combo with a
 * toolbar. Below it, a split puts the show table on the left and, on the right, a category table
 * beside the shopping basket. A bottom bar holds the last transaction, the sell and reset buttons
 * and the running total. The same PartnerCombo and ShowTable instances are handed to the tables,
 * the toolbar and many actions, so they all track one selection. The page registers itself as a
 * connection listener: connect() installs the menu bar built in buildMenu and fills the cash
 * register submenu, and disconnect() takes both away again.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.mac.StartMacAppAction;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.scanner.FastScanningAction;
import com.dx.ebillett.seats.CountTicketAndReservationAction;
import com.dx.ebillett.seats.EmptyShoppingBasketAction;
import com.dx.ebillett.seats.SearchEbreceiptAction;
import com.dx.ebillett.seats.TicketsLogAction;
import com.dx.ebillett.seats.TransactionLogAction;
import com.dx.ebillett.seats.ViewKundeAction;
import com.dx.ebillett.seats.actions.CardPaymentAction;
import com.dx.ebillett.seats.actions.CashPaymentAction;
import com.dx.ebillett.seats.actions.CashRegisterAction;
import com.dx.ebillett.seats.actions.CreditPaymentAction;
import com.dx.ebillett.seats.actions.LastPaymentCardAction;
import com.dx.ebillett.seats.actions.LockCreditPaymentAction;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.ebillett.seats.gui.PaymentMethodLabel;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.util.ApplicationState;
import com.dx.gui.BigToggleFocusButton;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.ShowActionsAction;
import com.dx.gui.Spacer;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.help.NtrSupportAction;
import com.dx.help.TeamViewerSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class MainPage extends JPanel implements ConnectionListener {
  private PartnerCombo combo;
  private JPanel mainSplit;
  private JScrollPane showScroll;
  private JScrollPane categoryScroll;
  private JPanel bottomSplit;
  private JPanel bottomRight;
  private JShowDate spnDate = new JShowDate();
  /**
   * Set by the constructor, so getInstance returns the most recently constructed page, or null
   * before any page exists.
   */
  private static MainPage instance=null;
  private JMenuBar menuBar;
  private ShowTable showTable;
  private ShoppingBasketGUI shoppingBasketGUI;
  /**
   * Holds one CashRegisterAction per register; connect() fills it and disconnect() empties it.
   */
  private DXMenu cashRegisterMenu = new DXMenu("Kasser");
  /**
   * Kept as a field because connect() and disconnect() add and remove the cash register submenu
   * under it.
   */
  private DXMenu setupMenu;

  public MainPage() {
    super(new BorderLayout());
    // Published before any child component is built, so getInstance returns this page from here
    // on.
    MainPage.instance=this;
    setBorder(new EmptyBorder(3, 3, 3, 3));
    combo = new PartnerCombo();
    // ShowTable and CategoryTable get the same combo, and CategoryTable also gets the show table,
    // so all three work from one partner and show selection.
    showTable = new ShowTable(combo);
    final CategoryTable categoryTable = new CategoryTable(combo, showTable);
    showScroll = new StripedScrollPane(showTable);
    showScroll.setOpaque(false);
    categoryScroll = new JScrollPane(categoryTable);
    categoryScroll.setOpaque(false);
    
    // The top-level split takes the show list under "LEFT" and the nested category/basket split
    // under "RIGHT", which is added below.
    mainSplit = new JPanel(new SplitLayout(true, 0.5f));
    mainSplit.add(showScroll, "LEFT");
    add(mainSplit);
    
    bottomSplit = new JPanel(new SplitLayout(false, 283));
    bottomSplit.add(categoryScroll, "LEFT");
    shoppingBasketGUI = new ShoppingBasketGUI();
    JScrollPane summaryScroll = new JScrollPane(shoppingBasketGUI);
    summaryScroll.setOpaque(false);
    GuiUtil.opaqueChildren(summaryScroll, false);
    bottomSplit.add(summaryScroll, "RIGHT");
    mainSplit.add(bottomSplit, "RIGHT");
    
    bottomRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    bottomRight.add(new Spacer(20, 1));
    bottomRight.add(new BigToggleFocusButton(GenericAction.loadAction(SellAction.class)));
    bottomRight.add(new BigToggleFocusButton(GenericAction.loadAction(ResetAction.class)));
    JLabel totalLabel = new JLabel(" Totalt:");
    totalLabel.setFont(totalLabel.getFont().deriveFont(Font.BOLD, 22f));
    bottomRight.add(totalLabel);
    bottomRight.add(new com.dx.ebillett.seats.TotalLabel());
    
    // Both table scroll panes get an opaque white background while their children are set
    // non-opaque, so the white shows through behind the rows.
    whiten(categoryScroll);
    whiten(showScroll);
    
    JPanel bottom = new JPanel(new BorderLayout());
    JPanel bottomLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
    bottomLeft.add(new com.dx.ebillett.seats.LastTransactionLabel());
    bottom.add(bottomLeft, BorderLayout.WEST);
    bottom.add(bottomRight, BorderLayout.EAST);
    add(bottom, BorderLayout.SOUTH);
    
    final JPanel partnerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 4));
    partnerPanel.add(new JLabel("Arrangør   "));
    partnerPanel.add(combo);
    // The returned actions are not put into any component here.
    GenericAction.loadAction(EmptyShoppingBasketAction.class);

    GenericAction.loadAction(LastPaymentCardAction.class);
    
    // The partner, show and category shortcuts move focus only while ApplicationState reports the
    // application unlocked; the basket shortcut moves focus regardless of the lock.
    GenericAction.registerAction(new GenericAction("Arrangør", "Velg arrangør", null, "A") {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (!ApplicationState.isLocked())
          combo.requestFocus();
      }
    });
    GenericAction.registerAction(new GenericAction("Forestillinger", "Gå til forestillingsliste", null, "F") {
      public void actionPerformed(ActionEvent e) {
        if (!ApplicationState.isLocked())
          showTable.requestFocus();
      }
    });
    GenericAction.registerAction(new GenericAction("Kategori", "Velg kategori", null, "K") {
      public void actionPerformed(ActionEvent e) {
        if (!ApplicationState.isLocked())
          categoryTable.requestFocus();
      }
    });
    GenericAction.registerAction(new GenericAction("Handlekurv", "Velg handlekurv", null, "H") {
      public void actionPerformed(ActionEvent e) {
        shoppingBasketGUI.requestFocusInWindow();
      }
    });

    // buildMenu only fills menuBar; the bar is not shown until connect() sets it on the main
    // frame.
    buildToolbar(partnerPanel, showTable, categoryTable);
    buildMenu(showTable);
    
    // Registered after buildMenu, so menuBar and setupMenu already exist when connect or
    // disconnect is called.
    Connection.getInstance().addConnectionListener(this);
  }
  
  public ShowTable getShowTable() {
    return showTable;
  }

  /**
   * Completes the top bar: date field, action buttons, a separator, the show locker, a second
   * separator and the payment method label, then places the panel at the NORTH edge.
   */
  private void buildToolbar(JPanel partnerPanel,  ShowTable showTable, CategoryTable categoryTable) {
    spnDate.setPreferredSize(new Dimension(90, 20));
    partnerPanel.add(spnDate);
    partnerPanel.add(new FocusButton(GenericAction.loadAction(RefreshAction.class)));
    partnerPanel.add(new FocusButton(GenericAction.loadAction(ReturnTicketAction.class)));
    partnerPanel.add(new FocusButton(GenericAction.loadAction(HentBillettAction.class)));
    partnerPanel.add(new FocusButton(GenericAction.loadAction(ReprintAction.class)));
    // Kept in a variable so it can be given the show table as its show container.
    SlippInnAction slippInnAction = GenericAction.loadAction(SlippInnAction.class);
    partnerPanel.add(new FocusButton(slippInnAction));
    slippInnAction.setShowContainer(showTable);
    Separator seperator = new Separator();
    partnerPanel.add(seperator);
    // The locker gets the same combo and both tables that the page itself uses.
    partnerPanel.add(new ShowLocker(combo, showTable, categoryTable));
    Separator seperator2 = new Separator();
    partnerPanel.add(seperator2);
    partnerPanel.add(new Spacer(3, 20));
    partnerPanel.add(new PaymentMethodLabel());
    add(partnerPanel, BorderLayout.NORTH);
  }

  /**
   * Creates a new menuBar and setupMenu on each call and fills every menu; it does not attach the
   * bar to any frame.
   */
  public void buildMenu(ShowTable showTable) {
    menuBar = new DXMenuBar();

    //MENUs
    //Filmenyen
    DXMenu fileMenu = new DXMenu("Fil");
    fileMenu.setMnemonic('f');
    fileMenu.add(GenericAction.loadAction(LogoutAction.class));
    fileMenu.add(GenericAction.loadAction(ExitAction.class));
    fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));
    //Oppsett
    setupMenu = new DXMenu("Oppsett");
    setupMenu.setMnemonic('o');
    setupMenu.add(GenericAction.loadAction(SetupAction.class));
    setupMenu.add(GenericAction.loadAction(ToglePrintAction.class));
    setupMenu.add(GenericAction.loadAction(FastScanningAction.class));
    
    //Verktøy
    DXMenu toolsMenu = new DXMenu("Verktøy");
    // These two tool actions are constructed directly instead of through GenericAction.loadAction,
    // and each is tied to the given show table.
    toolsMenu.add(new ViewUsedStatusAction(showTable));
    CountTicketAndReservationAction countAction = new CountTicketAndReservationAction();
    countAction.setShowContainer(showTable);
    toolsMenu.add(countAction);
    ScannerAction scannerAction = GenericAction.loadAction(ScannerAction.class);
    scannerAction.setShowTable(showTable);
    toolsMenu.add(scannerAction);
    // The admin app entry is added only when Util.isWindows() returns false.
    if (!Util.isWindows()) {
      toolsMenu.add(new StartMacAppAction("admin"));
    }
    
    //logMenu
    DXMenu logMenu = new DXMenu("Logging");
    TicketsLogAction ticketsLogAction = GenericAction.loadAction(TicketsLogAction.class);
    ticketsLogAction.setShowContainer(showTable);
    logMenu.add(ticketsLogAction);
    logMenu.add(GenericAction.loadAction(TransactionLogAction.class));

    //Billettmenyen
    DXMenu ticketsMenu = new DXMenu("Billetter");
    ticketsMenu.add(GenericAction.loadAction(HentBillettAction.class));
    ticketsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));
    ticketsMenu.add(GenericAction.loadAction(com.dx.ebillett.seats.actions.RollbackAction.class));
    SearchEbreceiptAction searchEbreceiptAction = GenericAction.loadAction(SearchEbreceiptAction.class);
    searchEbreceiptAction.setShowContainer(showTable);
    ticketsMenu.add(searchEbreceiptAction);
    //payment
    DXMenu paymentMenu = new DXMenu("Betaling");
    paymentMenu.add(GenericAction.loadAction(CashPaymentAction.class));
    paymentMenu.add(GenericAction.loadAction(CardPaymentAction.class));
    paymentMenu.add(GenericAction.loadAction(CreditPaymentAction.class));
    paymentMenu.addSeparator();
    paymentMenu.add(GenericAction.loadAction(LockCreditPaymentAction.class));
    //Vis
    DXMenu visMenu = new DXMenu("Vis");
    visMenu.add(GenericAction.loadAction(SwitchViewAction.class));
    visMenu.add(GenericAction.loadAction(BlowMeUpAction.class));
    //Vedlikehold
    DXMenu maintenanceMenu = new DXMenu("Vedlikehold");
    maintenanceMenu.add(GenericAction.loadAction(ViewKundeAction.class));
    //Hjelp
    DXMenu helpMenu = new DXMenu("Hjelp");
    helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
    helpMenu.add(GenericAction.loadAction(AboutAction.class));
    //Remote Support
    DXMenu rsMenu = new DXMenu("Remote Support");
    rsMenu.add(GenericAction.loadAction(NtrSupportAction.class));
    rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
    // Remote support appears as a submenu inside Help rather than as a top-level menu.
    helpMenu.add(rsMenu);

    //Legg til menyene ved menuBar
    menuBar.add(fileMenu);
    menuBar.add(setupMenu);
    menuBar.add(maintenanceMenu);
    menuBar.add(ticketsMenu);
    menuBar.add(paymentMenu);
    menuBar.add(visMenu);
    menuBar.add(toolsMenu);
    menuBar.add(logMenu);
    menuBar.add(helpMenu);
  }

    public static MainPage getInstance() {
    return instance;
  }

  public PartnerCombo getCombo() {
    return combo;
  }
  
  /**
   * Makes the component opaque with a white background while turning its children non-opaque, so
   * they show that white.
   */
  private void whiten(JComponent component) {
    component.setOpaque(true);
    GuiUtil.opaqueChildren(component, false);
    component.setBackground(Color.white);
  }
  
  public static void main(String args[]) throws IOException { 
    Runtime.getRuntime().exec("cmd /C start acrord32");
  }

  /**
   * Returns the value of the date field cast to Date; a value of any other type would raise a
   * ClassCastException.
   */
  public Date getDate() {
    return (Date)spnDate.getValue();
  }

  /**
   * Installs the menu bar on the main frame. The cash register submenu is built only when
   * CashRegisterManager has a current register; otherwise no register entries appear.
   */
  public void connect() throws Exception {
    MainFrame.getMainFrame().setJMenuBar(menuBar);
    //Kassemenyen legges kun til når en kasse er satt.
    if (CashRegisterManager.getInstance().getCashRegister() != null) {
      List<CashRegister> registers = CashRegisterManager.getInstance().getCashRegisters();
      for (int i=0; i<registers.size(); i++) {
        CashRegister cashRegister = registers.get(i);
        // Each register gets its own CashRegisterAction entry in the submenu.
        CashRegisterAction registerAction = new CashRegisterAction(cashRegister);
        cashRegisterMenu.add(registerAction);
        setupMenu.add(cashRegisterMenu);
      }
    }
  }

  /**
   * Undoes connect(): removes the menu bar from the frame, clears the register entries and
   * detaches the submenu, so the next connect builds the list again without leftover entries.
   */
  public void disconnect() {
    MainFrame.getMainFrame().setJMenuBar(null);
    cashRegisterMenu.removeAll();
    setupMenu.remove(cashRegisterMenu);
  }

  public String getDescription() {
    return null;
  }
}
