/*
 * The application's main panel and entry point. main sets the application values, look and feel,
 * locale, keyboard manager and error dialog, then initialises the shared singletons in order
 * before building this panel and wrapping it in a MainFrame. The panel puts a desktop pane in the
 * centre and a toolbar of browser actions at the top, and it builds a menu bar once in the
 * constructor. As a ConnectionListener it installs that menu bar and opens an ActivityBrowser on
 * connect, and it removes the menu bar on disconnect.
 */
package com.dx.efestival.gui;

import com.dx.common.ApplicationValues;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.backend.actions.ReportAction;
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
import com.dx.efestival.EfestivalApplicationValues;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.AccreditationDesignerAction;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardBarcodeEditor;
import com.dx.efestival.accreditation.CardBoxElementEditor;
import com.dx.efestival.accreditation.CardElementEditor;
import com.dx.efestival.accreditation.CardImageElementEditor;
import com.dx.efestival.accreditation.CardSystem;
import com.dx.efestival.accreditation.CardVariableElementEditor;
import com.dx.efestival.accreditation.TextCardElementEditor;
import com.dx.efestival.artist.OpenArtistManagerAction;
import com.dx.efestival.booking.BookingManagerAction;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.StandardFunctions;
import com.dx.efestival.reports.PersonReport;
import com.dx.efestival.reports.TransportReport;
import com.dx.efestival.security.OpenUserSecurityBrowserAction;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.gui.proxies.ExportExcelAction;
import com.dx.help.TeamViewerSupport;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;
import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JDesktopPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Efestival extends JPanel implements ConnectionListener {
	/**
	 * Uses WindowsDesktopManager for frame handling and is handed to MainFrame as the desktop for
	 * internal frames.
	 */
	private DXDesktopPane desktop;
	/**
	 * Built once in the constructor and only attached to the main frame while connected.
	 */
	private JMenuBar menuBar;
	
	private DXToolbar toolbar = new DXToolbar();

	public Efestival() {
		setLayout(new BorderLayout());
		
		desktop = new DXDesktopPane();
		desktop.setDesktopManager(new WindowsDesktopManager());
		
		add(desktop, BorderLayout.CENTER);
		
		desktop.setBackground(Color.LIGHT_GRAY);
		
		toolbar.add(GenericAction.loadAction(ActivityBrowserAction.class));
		toolbar.add(GenericAction.loadAction(PersonBrowserAction.class));
		toolbar.add(GenericAction.loadAction(TransportActivityAction.class));
		toolbar.add(GenericAction.loadAction(ArenaManagerAction.class));
		toolbar.add(GenericAction.loadAction(BookingManagerAction.class));
		toolbar.add(GenericAction.loadAction(OpenArtistManagerAction.class));
		
		// These three actions are loaded but placed on neither the toolbar nor a menu; their
		// return values are discarded.
		GenericAction.loadAction(RefreshAction.class);
		GenericAction.loadAction(FocusMainComponentAction.class);
		GenericAction.loadAction(FocusDetailComponentAction.class);
		
		add(toolbar, BorderLayout.NORTH);
		
		// Set before main creates the MainFrame.
		MainFrame.setDesktopPane(desktop);
		
		buildMenuBar();
		
		// Registered last, after the menu bar exists, so connect() always has a menuBar to
		// install.
		Connection.getInstance().addConnectionListener(this);
	}
	
	public static boolean isEfestival() {
        // Depends on the executable name that main passes to EfestivalApplicationValues.
        return ApplicationValues.getInstance().getExecutable().equals("efestival.exe");
    }
	
	private void buildMenuBar() {
		menuBar = new DXMenuBar();
		
		// Each menu gets a mnemonic character; Log and Rapporter are created without one.
		DXMenu fileMenu = new DXMenu("Fil",Character.valueOf('f'));
		fileMenu.add(GenericAction.loadAction(NewProjectAction.class));
		fileMenu.add(GenericAction.loadAction(SelectProjectAction.class));
		fileMenu.add(GenericAction.loadAction(CopyFromProjectAction.class));
		fileMenu.addSeparator();
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
		fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));
		
		DXMenu windowMenu = new DXMenu("Vindu",Character.valueOf('v'));
		windowMenu.add(GenericAction.loadAction(BlowMeUpAction.class));
		windowMenu.add(new MDIWindowMenu());
		
		DXMenu helpMenu = new DXMenu("Hjelp",Character.valueOf('h'));
		DXMenu rsMenu = new DXMenu("Remote Support");
		rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
		helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
		helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
		helpMenu.add(rsMenu);
		helpMenu.add(GenericAction.loadAction(AboutAction.class));
		
		DXMenu dataMenu = new DXMenu("Grunndata", Character.valueOf('g'));
		dataMenu.add(GenericAction.loadAction(OrganisationBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(SupplierBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(FunctionBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(ResourceBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(ResourceGroupBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(AcreditGroupBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(AccessLevelBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(SalBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(TeamBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(OpenUserSecurityBrowserAction.class));
		dataMenu.addSeparator();
		dataMenu.add(GenericAction.loadAction(ChangeWelcomeMessageAction.class));
		
		DXMenu toolsMenu = new DXMenu("Verkt\u00f8y", Character.valueOf('r'));
		// Wrapping the list in a new ArrayList gives the designer a modifiable list of the five
		// element editors instead of the fixed-size Arrays.asList view.
		toolsMenu.add(new AccreditationDesignerAction(new ArrayList<>(Arrays.asList(new CardElementEditor[]{
				new TextCardElementEditor(),
				new CardVariableElementEditor(),
				new CardImageElementEditor(),
				new CardBoxElementEditor(),
				new CardBarcodeEditor()
		}))));
		toolsMenu.add(GenericAction.loadAction(ExportExcelAction.class));
		
		DXMenu logMenu = new DXMenu("Log");
		logMenu.add(GenericAction.loadAction(ActivityLogAction.class));
		logMenu.add(GenericAction.loadAction(SMSLogAction.class));
		
		DXMenu reportMenu = new DXMenu("Rapporter");
		// Each report is wrapped in a ReportAction with null as its second argument.
		reportMenu.add(new ReportAction(new PersonReport(), null));
		reportMenu.add(new ReportAction(new TransportReport(), null));
		
		// The order of these add calls is the left-to-right order in the menu bar, with help last.
		menuBar.add(fileMenu);
		
		menuBar.add(windowMenu);
		
		menuBar.add(dataMenu);
		
		menuBar.add(toolsMenu);
		
		menuBar.add(logMenu);
		
		menuBar.add(reportMenu);
		
		menuBar.add(helpMenu);
	}
	
	public JDesktopPane getDesktop() {
		return desktop;
	}

	public static void main(String args[]) throws Exception {
		// Must come first, because isEfestival and other code read the executable name from these
		// application values.
		Connection.getInstance().setApplicationValues(new EfestivalApplicationValues("efestival.exe", "eFestival"));
		
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		
		// Loaded by class name; if the class is missing, an exception propagates out of main.
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		Locale.setDefault(new Locale("no", "NO"));
		
		KeyboardManager.setInstance(new DXKeyboardManager());
		
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
		
		// Setup is initialised before its instance and the configuration are fetched, and the
		// login level is set before any connection is made.
		Setup.initialize();
		Setup.getInstance();
		Configuration.getInstance();
		Connection.getInstance().setLoginAuthorizationLevel(AuthorisationLevels.FESTIVAL);
		
		EBConnect.initialize();
		
		StandardFunctions.getInstance();
		
		SectionInternalModel.initialize();
		
		ProjectSelectionManager.getInstance();
		EfestivalCache.getInstance();
		
		CardSystem.initiate(Card.Type.ACCREDITATION);
		
		// Creating the panel registers it with Connection, so connect and disconnect callbacks can
		// reach it from here on.
		Efestival mainpage = new Efestival();

		MainFrame frame = new MainFrame("eFestival", mainpage);
		GuiUtil.setMainFrame(frame);
	}

	@Override
	public void connect() throws Exception {
		// The menu bar appears only once a connection exists; disconnect sets it back to null.
		MainFrame.getMainFrame().setJMenuBar(menuBar);

		if (Util.isWindows()) {
		}
		
		// Opens the activity browser as the starting window, 1024 by 768.
		new ActivityBrowser().display(1024, 768, true);
	}

	@Override
	public void disconnect() {
		MainFrame.getMainFrame().setJMenuBar(null);
	}

	@Override
	public String getDescription() {
		return null;
	}
}
