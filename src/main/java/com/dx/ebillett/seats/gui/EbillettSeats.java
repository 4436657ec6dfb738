package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.DropReservationAction;
import com.dx.ebillett.RestoreReservationAction;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.FocusButton;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.SetupAction;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.NavigationActions;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.CheckReservations;
import com.dx.ebillett.seats.CountTicketAndReservationAction;
import com.dx.ebillett.seats.EmptyShoppingBasketAction;
import com.dx.ebillett.seats.LastTransactionLabel;
import com.dx.ebillett.seats.LoadReservationAction;
import com.dx.ebillett.seats.PlacementItem;
import com.dx.ebillett.seats.PrintEmptySeatsAction;
import com.dx.ebillett.seats.ReservationAction;
import com.dx.ebillett.seats.SearchEbreceiptAction;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SectionGUI2;
import com.dx.ebillett.seats.SummaryPanel;
import com.dx.ebillett.seats.TicketsLogAction;
import com.dx.ebillett.seats.TotalLabel;
import com.dx.ebillett.seats.TransactionLogAction;
import com.dx.ebillett.seats.ViewKundeAction;
import com.dx.ebillett.seats.ViewSeatLogAction;
import com.dx.ebillett.seats.actions.BreakupAction;
import com.dx.ebillett.seats.actions.CardPaymentAction;
import com.dx.ebillett.seats.actions.CashPaymentAction;
import com.dx.ebillett.seats.actions.CashRegisterAction;
import com.dx.ebillett.seats.actions.ComplexTransactionAction;
import com.dx.ebillett.seats.actions.CreditPaymentAction;
import com.dx.ebillett.seats.actions.DeleteAction;
import com.dx.ebillett.seats.actions.JoinAction;
import com.dx.ebillett.seats.actions.LastPaymentCardAction;
import com.dx.ebillett.seats.actions.LockCreditPaymentAction;
import com.dx.ebillett.seats.actions.RefreshAction;
import com.dx.ebillett.seats.actions.RollbackAction;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.ebillett.seattool.AnalyzeSeatsAction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyEventHandler;
import com.dx.gui.KeyEventMaster;
import com.dx.gui.KeyboardManager;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The numbered-seat sales client: show list, seat map, shopping basket and show info in one
 * screen. Key handlers registered here get the key events of the screen before its components.
 */
public class EbillettSeats extends JPanel implements KeyEventMaster, ShowSelectionListener, ConnectionListener {
	private static EbillettSeats instance;

	private final List<KeyEventHandler> keyEventHandlers = new ArrayList<KeyEventHandler>();
	private ShowList showList;
	private SectionGUI2 sectionGUI;
	private ShoppingBasketGUI shoppingBasketGUI;
	private JMenuBar menuBar;
	private JMenu setupMenu;
	private JMenu cashRegisterMenu = new JMenu("Kasser");

	public static void main(String[] args) throws Exception {
		// Values are only filled in when none are set, so a caller that set them before main keeps
		// its own.
		if (Connection.getInstance().getApplicationValues() == null) {
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		}

		// The look and feel is set before any component is created, so every component built below
		// picks it up. Windows gets a fixed look and feel by class name, other systems the
		// platform one.
		if (Util.isWindows()) {
			UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		} else {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}

		// A leftover restart file in the working directory is removed on every start.
		File restartFile = new File(Util.getWorkingDirectory(), "restart.bat");
		if (restartFile.exists()) {
			restartFile.delete();
		}

		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());

		// Setup is initialized before anything else reads it. The getInstance calls whose results
		// are dropped just create those singletons now, before the screen exists.
		Setup.initialize();
		Setup.getInstance();

		EBConnect.initialize();
		CashRegisterManager.getInstance();
		InternalModel.initialize(true);
		PrinterManager.getInstance();
		Configuration.getInstance();
		// The keyboard manager is installed before the screen is built.
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());

		// Halls and sections must be loaded before the seat status model on connect.
		SectionInternalModel.initialize();

		// The screen is built only after all models above are ready; MainFrame takes it as its
		// content.
		EbillettSeats seats = new EbillettSeats();
		new MainFrame("ebillett", seats);
	}

	/**
	 * Null until main has started building the screen.
	 */
	public static EbillettSeats getInstance() {
		return instance;
	}

	public EbillettSeats() {
		super(new BorderLayout());
		// Set first: the show list registers its key handler here while it is being built.
		instance = this;
		setBorder(new EmptyBorder(3, 3, 3, 3));

		showList = new ShowList();
		// The seat map is given the show list, so the list must exist first.
		sectionGUI = new SectionGUI2(showList);
		shoppingBasketGUI = new ShoppingBasketGUI();
		ShowPanel showPanel = new ShowPanel();

		// Registering here makes every show picked anywhere reach showSelected and the seat map.
		ShowSelectionFunnel.getInstance().addShowSelectionListener(this);
		NavigationActions.loadActions(shoppingBasketGUI, showList);

		// Order matters: processEvent asks handlers in insertion order, so the show list's own
		// handler comes first, then SeatsMoveProxy, then ChangeCategoryProxy, and the first to
		// consume a key hides it from the rest.
		addKeyEventHandler(new SeatsMoveProxy(showList));
		addKeyEventHandler(new ChangeCategoryProxy(shoppingBasketGUI, showList));

		// Left: shows over the show info. Centre: the seat map. Right: the basket.
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JScrollPane(showList), BorderLayout.CENTER);
		left.add(showPanel, BorderLayout.SOUTH);

		JPanel map = new JPanel(new BorderLayout());
		map.add(WarningLabel.getInstance(), BorderLayout.NORTH);
		map.add(sectionGUI, BorderLayout.CENTER);

		ShoppingBasketContainer basket = new ShoppingBasketContainer(shoppingBasketGUI, new ShoppingBasketSummary());

		// The seat map gets the larger share of the width.
		map.setPreferredSize(new Dimension(520, 400));
		basket.setPreferredSize(new Dimension(360, 400));
		JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, map, basket);
		// Extra width is split 70/30 inside the right pane. With 100 extra pixels the outer split
		// gives 30 to the left panel and 70 to the right pane, which gives 49 to the map and 21 to
		// the basket.
		right.setResizeWeight(0.7);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		// The show list and show info get 30% of any extra width.
		split.setResizeWeight(0.3);
		add(split, BorderLayout.CENTER);

		add(buildToolbar(), BorderLayout.NORTH);
		add(buildBottom(), BorderLayout.SOUTH);

		// Runs after the toolbar and bottom bar have loaded their actions and before the menu adds
		// the same action classes, so the basket table and show list are wired in before the menus
		// are used.
		buildActions();
		buildMenu();

		new ViewSeatStatusesPanel();
		Connection.getInstance().addConnectionListener(new CheckReservations());
		Connection.getInstance().addConnectionListener(this);
	}

	private JPanel buildToolbar() {
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 4));
		toolbar.add(new FocusButton(GenericAction.loadAction(RefreshAction.class)));
		toolbar.add(new FocusButton(GenericAction.loadAction(LoadReservationAction.class)));
		toolbar.add(new FocusButton(GenericAction.loadAction(ReservationAction.class)));
		toolbar.add(new FocusButton(GenericAction.loadAction(ComplexTransactionAction.class)));
		toolbar.add(new PlacementItem());
		return toolbar;
	}

	private JPanel buildBottom() {
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(new SummaryPanel(), BorderLayout.WEST);

		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		right.add(new LastTransactionLabel());
		right.add(new FocusButton(GenericAction.loadAction(SellAction.class)));
		right.add(new FocusButton(GenericAction.loadAction(EmptyShoppingBasketAction.class)));
		JLabel totalLabel = new JLabel(" Totalt:");
		totalLabel.setFont(totalLabel.getFont().deriveFont(Font.BOLD, 22f));
		right.add(totalLabel);
		right.add(new TotalLabel());
		bottom.add(right, BorderLayout.EAST);
		return bottom;
	}

	/**
	 * Joins the actions that need the show list or the basket table.
	 */
	private void buildActions() {
		GenericAction.loadAction(BreakupAction.class).setShoppingBasketGUI(shoppingBasketGUI);
		GenericAction.loadAction(JoinAction.class).setShoppingBasketGUI(shoppingBasketGUI);
		GenericAction.loadAction(DeleteAction.class).setShoppingBasketGUI(shoppingBasketGUI);

		GenericAction.loadAction(TicketsLogAction.class).setShowContainer(showList);
		GenericAction.loadAction(ViewSeatLogAction.class).setShowContainer(showList);
		GenericAction.loadAction(PrintEmptySeatsAction.class).setShowContainer(showList);
		GenericAction.loadAction(ViewReservationAction.class).setShowContainer(showList);
		GenericAction.loadAction(CountTicketAndReservationAction.class).setShowContainer(showList);
		GenericAction.loadAction(SearchEbreceiptAction.class).setShowContainer(showList);
		GenericAction.loadAction(AnalyzeSeatsAction.class).setShowContainer(showList);
		GenericAction.loadAction(DropReservationAction.class).setShowContainer(showList);
		GenericAction.loadAction(RestoreReservationAction.class).setShowContainer(showList);

		GenericAction.loadAction(SelectMultipleAction.class);
		GenericAction.loadAction(ShowFastListAction.class, showList);
		GenericAction.loadAction(LastPaymentCardAction.class);
		GenericAction.loadAction(RollbackAction.class);
	}

	private void buildMenu() {
		menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("Fil");
		fileMenu.setMnemonic('f');
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));

		setupMenu = new JMenu("Oppsett");
		setupMenu.setMnemonic('o');
		setupMenu.add(GenericAction.loadAction(SetupAction.class));

		JMenu saleMenu = new JMenu("Salg");
		saleMenu.add(GenericAction.loadAction(SellAction.class));
		saleMenu.add(GenericAction.loadAction(ComplexTransactionAction.class));
		saleMenu.add(GenericAction.loadAction(RollbackAction.class));
		saleMenu.add(GenericAction.loadAction(EmptyShoppingBasketAction.class));
		saleMenu.addSeparator();
		saleMenu.add(GenericAction.loadAction(SelectMultipleAction.class));
		saleMenu.add(GenericAction.loadAction(ShowFastListAction.class, showList));
		saleMenu.add(GenericAction.loadAction(BreakupAction.class));
		saleMenu.add(GenericAction.loadAction(JoinAction.class));
		saleMenu.add(GenericAction.loadAction(DeleteAction.class));

		JMenu reservationMenu = new JMenu("Reservasjoner");
		reservationMenu.add(GenericAction.loadAction(ReservationAction.class));
		reservationMenu.add(GenericAction.loadAction(LoadReservationAction.class));
		reservationMenu.add(GenericAction.loadAction(ViewReservationAction.class));
		reservationMenu.add(GenericAction.loadAction(ClearReservationsActions.class));
		reservationMenu.add(GenericAction.loadAction(DropReservationAction.class));
		reservationMenu.add(GenericAction.loadAction(RestoreReservationAction.class));

		JMenu ticketsMenu = new JMenu("Billetter");
		ticketsMenu.add(GenericAction.loadAction(SearchEbreceiptAction.class));
		ticketsMenu.add(GenericAction.loadAction(PrintEmptySeatsAction.class));

		JMenu paymentMenu = new JMenu("Betaling");
		paymentMenu.add(GenericAction.loadAction(CashPaymentAction.class));
		paymentMenu.add(GenericAction.loadAction(CardPaymentAction.class));
		paymentMenu.add(GenericAction.loadAction(CreditPaymentAction.class));
		paymentMenu.add(GenericAction.loadAction(LastPaymentCardAction.class));
		paymentMenu.addSeparator();
		paymentMenu.add(GenericAction.loadAction(LockCreditPaymentAction.class));

		JMenu viewMenu = new JMenu("Vis");
		viewMenu.add(new ChangeRenderingAction(SeatRenderer.TYPE_ROUND));
		viewMenu.add(new ChangeRenderingAction(SeatRenderer.TYPE_SQUARED));
		viewMenu.add(new ChangeRenderingAction(SeatRenderer.TYPE_GRAPHICS));
		viewMenu.addSeparator();
		viewMenu.add(GenericAction.loadAction(ViewSeatStatusAction.class));

		JMenu logMenu = new JMenu("Logging");
		logMenu.add(GenericAction.loadAction(TicketsLogAction.class));
		logMenu.add(GenericAction.loadAction(TransactionLogAction.class));
		logMenu.add(GenericAction.loadAction(ViewSeatLogAction.class));

		JMenu toolsMenu = new JMenu("Verktøy");
		toolsMenu.add(GenericAction.loadAction(CountTicketAndReservationAction.class));
		toolsMenu.add(GenericAction.loadAction(AnalyzeSeatsAction.class));
		toolsMenu.add(GenericAction.loadAction(ViewKundeAction.class));

		JMenu helpMenu = new JMenu("Hjelp");
		helpMenu.add(GenericAction.loadAction(AboutAction.class));

		menuBar.add(fileMenu);
		menuBar.add(setupMenu);
		menuBar.add(saleMenu);
		menuBar.add(reservationMenu);
		menuBar.add(ticketsMenu);
		menuBar.add(paymentMenu);
		menuBar.add(viewMenu);
		menuBar.add(logMenu);
		menuBar.add(toolsMenu);
		menuBar.add(helpMenu);
	}

	public ShowList getShowList() {
		return showList;
	}

	public SectionGUI2 getSectionGUI() {
		return sectionGUI;
	}

	public ShoppingBasketGUI getShoppingBasketGUI() {
		return shoppingBasketGUI;
	}

	public void addKeyEventHandler(KeyEventHandler handler) {
		synchronized (keyEventHandlers) {
			keyEventHandlers.add(handler);
		}
	}

	/**
	 * Offers the event to the handlers in the order they were added; the first that takes it
	 * consumes it.
	 */
	@Override
	public boolean processEvent(KeyEvent e) {
		List<KeyEventHandler> handlers;
		synchronized (keyEventHandlers) {
			// The list is copied under the lock and iterated outside it, so handlers added during
			// dispatch or from another thread never disturb the running loop.
			handlers = new ArrayList<KeyEventHandler>(keyEventHandlers);
		}
		for (int i = 0; i < handlers.size(); i++) {
			KeyEventHandler handler = handlers.get(i);
			boolean consumed;
			switch (e.getID()) {
				case KeyEvent.KEY_PRESSED:
					consumed = handler.keyPressed(e);
					break;
				case KeyEvent.KEY_RELEASED:
					consumed = handler.keyReleased(e);
					break;
				// KEY_TYPED and any other event id end up in keyTyped.
				default:
					consumed = handler.keyTyped(e);
			}
			if (consumed) {
				e.consume();
				return true;
			}
		}
		// False leaves the event unconsumed, so it goes on to the focused component.
		return false;
	}

	/**
	 * The show picked in the show list becomes the show of the seat map.
	 */
	@Override
	public void showSelected(Object src, final Show show) {
		// On the event thread the seat map is switched at once; from any other thread the switch
		// is posted to it, because Swing components must be touched there.
		if (SwingUtilities.isEventDispatchThread()) {
			sectionGUI.select(show);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					sectionGUI.select(show);
				}
			});
		}
	}

	@Override
	public void connect() throws Exception {
		// The menu bar is shown only while connected; disconnect takes it away again.
		MainFrame.getMainFrame().setJMenuBar(menuBar);
		// The register submenu appears only when this client has a cash register, and is rebuilt
		// from the current register list on each connect.
		if (CashRegisterManager.getInstance().getCashRegister() != null) {
			List<com.dx.ebillett.models.CashRegister> registers = CashRegisterManager.getInstance().getCashRegisters();
			for (int i = 0; i < registers.size(); i++) {
				cashRegisterMenu.add(new CashRegisterAction(registers.get(i)));
			}
			setupMenu.add(cashRegisterMenu);
		}
	}

	@Override
	public void disconnect() {
		MainFrame.getMainFrame().setJMenuBar(null);
		// The submenu is emptied and detached here because connect adds the registers again on
		// every connection; without this each reconnect would list them twice.
		cashRegisterMenu.removeAll();
		setupMenu.remove(cashRegisterMenu);
	}

	@Override
	public String getDescription() {
		// No description is given for this connection listener.
		return null;
	}
}
