/*
 * Starts the Topptur desktop client and builds its main panel. main configures Connection with
 * TopTourApplicationValues, sets the look and feel, the Norwegian default locale and the keyboard
 * scanner chain, and initializes Setup, EBConnect and TopTourShowManager. Only then does it create
 * the panel and wrap it in a MainFrame. The panel holds a desktop pane and a toolbar of sale and
 * start/finish actions, and it builds its menu bar at once. That menu bar is attached to the frame
 * only when the connection reports connect, and it is removed again on disconnect.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.RefreshAction;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.ReturnTicketAction;
import com.dx.ebillett.gui.SetupAction;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.reports.DeltakerListe;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.util.ActivityLogAction;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.help.TeamViewerSupport;
import com.dx.net.EBConnect;
import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Locale;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TopTourClient extends JPanel implements ConnectionListener
{
    private DXDesktopPane desktop;
    private JMenuBar menuBar;
    private DXToolbar toolbar = new DXToolbar();
    private ShowTopTourMassRegistrationAction massRegistrationAction;
    private DXMenu toolsMenu;

    public TopTourClient()
    {
        setLayout(new BorderLayout());

        desktop = new DXDesktopPane();
        desktop.setDesktopManager(new WindowsDesktopManager());
        add(desktop, BorderLayout.CENTER);
        desktop.setBackground(Color.lightGray);

        GenericAction.loadAction(RefreshAction.class);

        toolbar.add(new TopTourSaleAction());
        toolbar.add(new StartFrameAction());
        toolbar.add(new FinishFrameAction());
        add(toolbar, BorderLayout.NORTH);

        buildMenuBar();

        GenericAction.loadAction(EscapeAction.class);

        // Registering the desktop with MainFrame and the panel as a connection listener lets
        // connect and disconnect below show or hide the menu.
        MainFrame.setDesktopPane(desktop);
        Connection.getInstance().addConnectionListener(this);

        GenericAction.loadAction(DoTransAction.class);
    }

    private void buildMenuBar()
    {
        // Built once here; connect reuses this same instance each time a connection opens.
        menuBar = new DXMenuBar();
        
        DXMenu fileMenu = new DXMenu("Fil", Character.valueOf('f'));
        fileMenu.add(GenericAction.loadAction(LogoutAction.class));
        fileMenu.add(GenericAction.loadAction(ExitAction.class));
        fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));

        DXMenu maintanecMenu = new DXMenu("Vedlikehold");
        maintanecMenu.add(new ShowUserManagerAction());
        maintanecMenu.add(new StandardCategoryManagerAction());
        maintanecMenu.add(new CreateTopTourAction());

        DXMenu setupMenu = new DXMenu("Oppsett");
        setupMenu.add(new SetupAction());
        // SwitchRegistrationAction also reads its print choice through
        // GenericAction.loadAction(ChangePrintAction.class), so this menu entry and that check go
        // through the same loader.
        setupMenu.add(GenericAction.loadAction(ChangePrintAction.class));

        toolsMenu = new DXMenu("Verktøy");
        toolsMenu.add(new PrintFinishBarcodesAction());
        massRegistrationAction = new ShowTopTourMassRegistrationAction();
        toolsMenu.add(massRegistrationAction);
        toolsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));

        DXMenu windowMenu = new DXMenu("Vindu", Character.valueOf('v'));
        windowMenu.add(GenericAction.loadAction(BlowMeUpAction.class));

        DXMenu helpMenu = new DXMenu("Hjelp", Character.valueOf('h'));
        DXMenu rsMenu = new DXMenu("Remote Support");
        rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
        helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
        helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
        helpMenu.add(rsMenu);
        helpMenu.add(GenericAction.loadAction(AboutAction.class));

        DXMenu logMenu = new DXMenu("Log");
        logMenu.add(GenericAction.loadAction(ActivityLogAction.class));

        DXMenu reportMenu = new DXMenu("Rapporter");
        // These report entries call TopTourShowManager.getInstance, so
        // TopTourShowManager.initialize in main must run before the panel is built.
        reportMenu.add(new ReportAction(new DeltakerListe(), TopTourShowManager.getInstance()));
        reportMenu.add(new ReportAction(new DeltakerListeYearReport(), TopTourShowManager.getInstance()));
        reportMenu.add(new ReportAction(new IkkeMaalReport(), TopTourShowManager.getInstance()));
        reportMenu.add(new ExportStartersAction());
        reportMenu.add(new ExportDeltakereFromYearAction());
        reportMenu.add(new ExportUniqueEmailAction());
        
        menuBar.add(fileMenu);
        menuBar.add(maintanecMenu);
        menuBar.add(setupMenu);
        menuBar.add(toolsMenu);
        menuBar.add(windowMenu);
        menuBar.add(logMenu);
        menuBar.add(reportMenu);
        menuBar.add(helpMenu);
    }

    public static void main(String[] args) throws Exception
    {
        // Set first, before Setup and EBConnect are initialized and before any connection listener
        // is added.
        Connection.getInstance().setApplicationValues(new TopTourApplicationValues("topptur.exe", "Topptur"));

        System.setProperty("apple.laf.useScreenMenuBar", "true");

        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        Locale.setDefault(new Locale("no", "NO"));

        // The HID scanner listens to DXKeyboardManager and reports to ScannerProxy, so scans
        // arrive through the keyboard manager installed here.
        KeyboardManager.setInstance(DXKeyboardManager.getInstance());
        KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
        wedgeScanner.addWedgeScannerListener(ScannerProxy.getInstance());
        DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);

        GenericAction.loadAction(LoadRegistrationAction.class);
        ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());

        Setup.initialize();
        Setup.getInstance();
        EBConnect.initialize();

        // Registered before the client panel adds itself; on each connect this listener resolves
        // the participant ids that SwitchRegistrationAction's picker queries with.
        Connection.getInstance().addConnectionListener(new TopTourConstants());

        // Must run before new TopTourClient, whose menu bar asks TopTourShowManager.getInstance
        // for the report actions.
        TopTourShowManager.initialize();

        TopTourClient mainpage = new TopTourClient();
        MainFrame frame = new MainFrame("BOT Topptur", mainpage);

        // Other actions open their dialogs on GuiUtil.getMainFrame, so the frame is published here
        // once it is built.
        GuiUtil.setMainFrame(frame);
    }

    @Override
    public void connect() throws Exception
    {
        MainFrame.getMainFrame().setJMenuBar(menuBar);
    }

    @Override
    public void disconnect()
    {
        // Clearing the menu bar while disconnected hides every menu action until the next connect.
        MainFrame.getMainFrame().setJMenuBar(null);
    }

    @Override
    public String getDescription()
    {
        return null;
    }
}
