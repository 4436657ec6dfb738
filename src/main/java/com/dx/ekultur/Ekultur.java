/*
 * Builds the eKultur main window content and starts the application. The panel puts a desktop pane
 * in the centre and a toolbar at the top. It builds its menu bar once in the constructor and then
 * registers with Connection. connect() attaches that menu bar to the MainFrame and disconnect()
 * removes it. main first configures application values, look and feel, locale, keyboard handling,
 * error reporting, Setup and the login level. It then initialises EBConnect and the shared caches
 * before constructing the panel and wrapping it in a MainFrame.
 */
package com.dx.ekultur;

import com.dx.common.ApplicationValues;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MDIWindowMenu;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.RefreshAction;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLogAction;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.gui.ArenaManagerAction;
import com.dx.efestival.gui.FocusDetailComponentAction;
import com.dx.efestival.gui.FocusMainComponentAction;
import com.dx.efestival.gui.FunctionBrowserAction;
import com.dx.efestival.gui.OrganisationBrowserAction;
import com.dx.efestival.gui.PersonBrowserAction;
import com.dx.efestival.gui.ResourceBrowserAction;
import com.dx.efestival.gui.ResourceGroupBrowserAction;
import com.dx.efestival.gui.SMSLogAction;
import com.dx.efestival.gui.SalBrowserAction;
import com.dx.efestival.gui.SupplierBrowserAction;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.StandardFunctions;
import com.dx.efestival.security.OpenUserSecurityBrowserAction;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.gui.proxies.ExportExcelAction;
import com.dx.help.TeamViewerSupport;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Locale;

import javax.swing.DefaultDesktopManager;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Ekultur extends JPanel implements ConnectionListener {
	private DXDesktopPane desktop;
	/**
	 * Built once by buildMenuBar and reused: each connect() attaches the same instance to the
	 * frame, and disconnect() detaches it.
	 */
	private JMenuBar menuBar;
	private DXToolbar toolbar;

	public Ekultur() {
		toolbar = new DXToolbar();

		setLayout(new BorderLayout());

		desktop = new DXDesktopPane();
		desktop.setDesktopManager(new DefaultDesktopManager());
		add(desktop, BorderLayout.CENTER);
		desktop.setBackground(Color.lightGray);

		// Only these three actions get toolbar buttons; the three loaded below are loaded without
		// being placed on the toolbar or in a menu here.
		toolbar.add(GenericAction.loadAction(OpenOrdreManagerAction.class));
		toolbar.add(GenericAction.loadAction(ArenaManagerAction.class));
		toolbar.add(GenericAction.loadAction(PersonBrowserAction.class));
		GenericAction.loadAction(RefreshAction.class);
		GenericAction.loadAction(FocusMainComponentAction.class);
		GenericAction.loadAction(FocusDetailComponentAction.class);

		add(toolbar, BorderLayout.NORTH);
		// Hands the desktop to MainFrame statically; this happens inside the constructor, before
		// main creates the MainFrame itself.
		MainFrame.setDesktopPane(desktop);

		buildMenuBar();
		// Registering last means any connect() callback finds menuBar already filled by
		// buildMenuBar.
		Connection.getInstance().addConnectionListener(this);
	}

	@Override
	public void connect() throws Exception {
		MainFrame.getMainFrame().setJMenuBar(menuBar);

		if (Util.isWindows()) {
		}
	}

	/**
	 * True for every executable name except efestival.exe; with EkulturApplicationValues
	 * installed, getExecutable returns ekultur.exe, so this returns true.
	 */
	public static boolean isEkultur() {
		return !ApplicationValues.getInstance().getExecutable().equals("efestival.exe");
	}

	@Override
	public void disconnect() {
		MainFrame.getMainFrame().setJMenuBar(null);
	}

	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Menus appear on the bar in the order of the final add calls: Fil, Vindu, Grunndata, Verktøy,
	 * Log, Rapporter, Hjelp; Rapporter is added with no items.
	 */
	private void buildMenuBar() {
		menuBar = new DXMenuBar();

		DXMenu fileMenu = new DXMenu("Fil", 'f');
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
		fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));

		DXMenu windowMenu = new DXMenu("Vindu", 'v');
		windowMenu.add(GenericAction.loadAction(BlowMeUpAction.class));
		windowMenu.add(new MDIWindowMenu());

		DXMenu helpMenu = new DXMenu("Hjelp", 'h');

		// Remote Support becomes a submenu of Hjelp, placed after the actions-list and console
		// items and before About.
		DXMenu rsMenu = new DXMenu("Remote Support");
		rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
		helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
		helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));

		helpMenu.add(rsMenu);
		helpMenu.add(GenericAction.loadAction(AboutAction.class));

		DXMenu dataMenu = new DXMenu("Grunndata", 'g');

		dataMenu.add(GenericAction.loadAction(ResourceGroupBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(ResourceBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(FunctionBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(OrganisationBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(SupplierBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(OpenUserSecurityBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(SalBrowserAction.class));

		DXMenu toolsMenu = new DXMenu("Verktøy", 'r');

		toolsMenu.add(GenericAction.loadAction(ExportExcelAction.class));

		DXMenu logMenu = new DXMenu("Log");

		logMenu.add(GenericAction.loadAction(ActivityLogAction.class));
		logMenu.add(GenericAction.loadAction(SMSLogAction.class));

		DXMenu reportMenu = new DXMenu("Rapporter");

		menuBar.add(fileMenu);
		menuBar.add(windowMenu);

		menuBar.add(dataMenu);

		menuBar.add(toolsMenu);
		menuBar.add(logMenu);
		menuBar.add(reportMenu);
		menuBar.add(helpMenu);
	}

	public static void main(String[] args) throws Exception {
		// Application values go in first because later code such as isEkultur and the window title
		// reads them through ApplicationValues.
		Connection.getInstance().setApplicationValues(new EkulturApplicationValues());
		// Standard macOS Swing property that moves a JMenuBar into the screen menu bar; it must be
		// set before any frame is created.
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		// The look and feel is chosen by class name, so if that class is not on the classpath,
		// setLookAndFeel throws and main stops here.
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		Locale.setDefault(new Locale("no", "NO"));

		KeyboardManager.setInstance(new DXKeyboardManager());

		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());

		// Setup must be initialised before getInstance supplies the database host and schema used
		// just below.
		Setup.initialize();
		Setup setup = Setup.getInstance();

		Connection.getInstance().setLoginAuthorizationLevel(AuthorisationLevels.FESTIVAL);

		String url = "jdbc:mysql://" + setup.getDbHost() + "/" + setup.getDbSchema()
				+ "?dontTrackOpenResources=false&zeroDateTimeBehavior=convertToNull";

		EBConnect.initialize();
		// These getInstance results are discarded; the calls only ensure the instances exist
		// before the window is built.
		EfestivalCache.getInstance();

		StandardFunctions.getInstance();
		SectionInternalModel.initialize();

		Ekultur mainpage = new Ekultur();

		// The frame is titled eKultur and wraps the panel; GuiUtil is given the frame only after
		// it exists.
		MainFrame frame = new MainFrame("eKultur", mainpage);

		GuiUtil.setMainFrame(frame);
	}
}
