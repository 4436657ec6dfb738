package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MDIWindowMenu;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.SearchEbillettDialog;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.reports.AndelEbillettRapport;
import com.dx.ebillett.reports.BillettIDRapportBID;
import com.dx.ebillett.reports.BillettIDRapportCNO;
import com.dx.ebillett.reports.BillettIDRapportEpost;
import com.dx.ebillett.reports.CategoryReport;
import com.dx.ebillett.reports.DagsoppgjorReport;
import com.dx.ebillett.reports.DeltakerListe;
import com.dx.ebillett.reports.EbillettOppgjor;
import com.dx.ebillett.reports.EbillettPeriodeOppgjorRapport;
import com.dx.ebillett.reports.EbrappMailAddr;
import com.dx.ebillett.reports.OppjorsReport;
import com.dx.ebillett.reports.OrdreRapport;
import com.dx.ebillett.reports.OrdreSalgsOversikt;
import com.dx.ebillett.reports.Report;
import com.dx.ebillett.reports.TotaltSalgRapport;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultDesktopManager;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;

/**
 * eAdmin, the administration client: a desktop for the show browser (opened at every login), the
 * order list, basic settings, e-mail export, ticket search and the reports. The menu bar is shown
 * only while logged in.
 */
public class Backend extends JPanel implements ConnectionListener {
	private DXDesktopPane desktop;
	private JMenuBar menuBar;
	private DXToolbar toolbar = new DXToolbar();
	/**
	 * Static so SelectedShow and OpenShowsAction can reach the open browser. It is null while
	 * logged out.
	 */
	private static ShowPickGui showPickGui;

	public Backend() {
		setLayout(new BorderLayout());

		desktop = new DXDesktopPane();
		desktop.setDesktopManager(new DefaultDesktopManager());
		desktop.setBackground(Color.lightGray);
		add(desktop, BorderLayout.CENTER);
		// Set before any internal frame is built: DXInternalFrame.display adds itself to it.
		MainFrame.setDesktopPane(desktop);

		toolbar.add(GenericAction.loadAction(OpenShowsAction.class));
		toolbar.add(GenericAction.loadAction(OpenOrdreListAction.class));
		toolbar.add(GenericAction.loadAction(OpenBasicInfoAction.class));
		toolbar.add(GenericAction.loadAction(OpenInfoMailAction.class));
		toolbar.add(GenericAction.loadAction(SearchAction.class));
		add(toolbar, BorderLayout.NORTH);

		buildMenuBar();
		// The menu bar is attached only in connect, not here.
		Connection.getInstance().addConnectionListener(this);
	}

	private void buildMenuBar() {
		menuBar = new DXMenuBar();

		DXMenu fileMenu = new DXMenu("Fil", 'f');
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
		fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));

		DXMenu dataMenu = new DXMenu("Administrasjon", 'a');
		dataMenu.add(GenericAction.loadAction(OpenShowsAction.class));
		dataMenu.add(GenericAction.loadAction(OpenOrdreListAction.class));
		dataMenu.add(GenericAction.loadAction(OpenBasicInfoAction.class));
		dataMenu.add(GenericAction.loadAction(OpenInfoMailAction.class));
		dataMenu.add(GenericAction.loadAction(SearchAction.class));

		// Reports that need a show take the one selected in the show browser.
		ShowContainer selection = new SelectedShow();
		DXMenu reportMenu = new DXMenu("Rapporter", 'r');
		for (Report report : createReports()) {
			reportMenu.add(new ReportAction(report, selection));
		}

		DXMenu windowMenu = new DXMenu("Vindu", 'v');
		windowMenu.add(GenericAction.loadAction(BlowMeUpAction.class));
		windowMenu.add(new MDIWindowMenu());

		DXMenu helpMenu = new DXMenu("Hjelp", 'h');
		helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
		helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
		helpMenu.add(GenericAction.loadAction(AboutAction.class));

		menuBar.add(fileMenu);
		menuBar.add(dataMenu);
		menuBar.add(reportMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
	}

	/**
	 * The list order is the order in the report menu.
	 */
	static List<Report> createReports() {
		List<Report> reports = new ArrayList<Report>();
		reports.add(new TotaltSalgRapport());
		reports.add(new OrdreSalgsOversikt());
		reports.add(new OrdreRapport());
		reports.add(new EbrappMailAddr());
		reports.add(new BillettIDRapportBID());
		reports.add(new BillettIDRapportCNO());
		reports.add(new BillettIDRapportEpost());
		reports.add(new DeltakerListe());
		reports.add(new CategoryReport());
		reports.add(new EbillettOppgjor());
		reports.add(new EbillettPeriodeOppgjorRapport());
		reports.add(new DagsoppgjorReport());
		reports.add(new OppjorsReport());
		reports.add(new AndelEbillettRapport());
		return reports;
	}

	/**
	 * Opens the show browser on the thread that delivers the login, so that its own parts are
	 * registered with the connection and started later in the same login round.
	 */
	public void connect() throws Exception {
		// The menu bar is attached only while connected. Disconnect removes it.
		MainFrame.getMainFrame().setJMenuBar(menuBar);
		showPickGui = new ShowPickGui();
	}

	public void disconnect() {
		MainFrame.getMainFrame().setJMenuBar(null);
		// The browser closes itself on disconnect (DXInternalFrame).
		showPickGui = null;
	}

	public String getDescription() {
		return null;
	}

	public static ShowPickGui getShowPickGui() {
		return showPickGui;
	}

	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eAdmin", "eadmin.exe"));
		// Read by the macOS look and feel to place the menu bar at the top of the screen.
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		if (Util.isWindows()) {
			// This class must be on the classpath, otherwise setLookAndFeel throws and main stops.
			UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		} else {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		// Norwegian default locale for formatting everywhere in the client.
		Locale.setDefault(new Locale("no", "NO"));

		// Set before any window exists.
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());

		Setup.initialize();
		Setup.getInstance();
		EBConnect.initialize();

		// The caches register with the connection before the main panel, so they are loaded
		// before the show browser asks them for data at login.
		InternalModel.initialize(true);
		SectionInternalModel.initialize();
		SalCache.getInstance();
		OrdreCache.getInstance();
		ShowCache.getInstance();
		PrinterManager.getInstance();

		// Built after the caches, so it registers with the connection after them.
		Backend mainpage = new Backend();
		MainFrame frame = new MainFrame("eAdmin", mainpage);
		GuiUtil.setMainFrame(frame);
	}

	/**
	 * The selection of the open show browser, for the reports.
	 */
	private static class SelectedShow implements ShowContainer {
		public Show getSelectedShow() {
			// Returns null while no browser is open. Reports then run without a show.
			return showPickGui == null ? null : showPickGui.getSelectedShow();
		}

		public List<Show> getSelectedShows() {
			return showPickGui == null ? new ArrayList<Show>() : showPickGui.getSelectedShows();
		}

		/**
		 * An empty array while no browser is open.
		 */
		public int[] getSelectedShowCount() {
			return showPickGui == null ? new int[0] : showPickGui.getSelectedShowCount();
		}

		public Show getShowAt(int i) {
			return showPickGui.getShowAt(i);
		}

		/**
		 * A listener given while no browser is open is not registered, not even with a browser
		 * opened later.
		 */
		public void addListSelectionListener(ListSelectionListener listener) {
			if (showPickGui != null) {
				showPickGui.addListSelectionListener(listener);
			}
		}
	}

	/**
	 * "Forestillinger": brings the show browser to the front.
	 */
	public static class OpenShowsAction extends GenericAction {
		public OpenShowsAction() {
			super("Forestillinger", "Vis forestillinger", ImageLoader.loadImageIcon("icons", "application_go.png"));
			setShowText(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Opens a new browser if it was closed while still logged in.
			if (showPickGui == null && Connection.getInstance().isConnected()) {
				showPickGui = new ShowPickGui();
			}
			if (showPickGui != null) {
				try {
					if (showPickGui.isIcon()) {
						showPickGui.setIcon(false);
					}
					showPickGui.toFront();
					showPickGui.setSelected(true);
				} catch (PropertyVetoException e1) {
				}
			}
		}
	}

	/**
	 * "Ordrer": opens the order list.
	 */
	public static class OpenOrdreListAction extends GenericAction {
		public OpenOrdreListAction() {
			super("Ordrer", "Vis ordrer", ImageLoader.loadImageIcon("icons", "16x16/4/18.png"));
			setShowText(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Each click opens a new order list window.
			new OrdreList();
		}
	}

	/**
	 * "Søk": ticket search by card number, reference or ticket id.
	 */
	public static class SearchAction extends GenericAction {
		public SearchAction() {
			super("Søk", "Søk etter ebillett");
			setShowText(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Each click opens a new search dialog.
			new SearchEbillettDialog().display();
		}
	}
}
