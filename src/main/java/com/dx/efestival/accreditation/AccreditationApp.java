/*
 * Starts the accreditation desktop client and swaps its menu bar as the user logs in and out. main
 * configures, in order, the connection's application values, the look and feel, keyboard handling,
 * setup and shared singletons. It then registers a listener instance and the main
 * AccreditationPanel with the Connection and opens the MainFrame. On connect the listener installs
 * its File menu; on disconnect it disposes the panel and removes the menu.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.EfestivalApplicationValues;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.SelectProjectAction;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.KeyboardManager;
import com.dx.net.EBConnect;

import javax.swing.UIManager;

public class AccreditationApp implements ConnectionListener {
	private DXMenuBar menuBar;
	/**
	 * Static so that the listener instance created in main can reach the panel main creates
	 * afterwards; disconnect relies on main having assigned it.
	 */
	private static AccreditationPanel mainpage;
	
	public AccreditationApp() {
		menuBar = new DXMenuBar();
	
		DXMenu fileMenu = new DXMenu("File", Character.valueOf('F'));
		fileMenu.add(GenericAction.loadAction(SelectProjectAction.class));
		fileMenu.addSeparator();
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
		fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));
		menuBar.add(fileMenu);
	}
	
	public static void main(String args[]) throws Exception {
		Connection.getInstance().setApplicationValues(new EfestivalApplicationValues("akkredit.exe", "Akkreditering"));
		
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");

		KeyboardManager.setInstance(new DXKeyboardManager());
		
		// Setup must be initialized before getInstance can supply the database host and schema.
		Setup.initialize();
		Setup s = Setup.getInstance();
		                                  
		Connection.getInstance().setLoginAuthorizationLevel(AuthorisationLevels.TICKET_SALE);
		OrdreCache.getInstance();
		
		String url = "jdbc:mysql://" + s.getDbHost() + "/" + s.getDbSchema() + "?dontTrackOpenResources=false";
		
		EBConnect.initialize();
		ProjectSelectionManager.getInstance();
		InternalModel.initialize(true);
		
		// Registered before the main panel is created; the menu only appears once connect is
		// called.
		Connection.getInstance().addConnectionListener(new AccreditationApp());

		mainpage = new AccreditationPanel();
		Connection.getInstance().addConnectionListener(mainpage);
		
		MainFrame frame = new MainFrame("Akkreditering", mainpage);
		GuiUtil.setMainFrame(frame);
	}

	@Override
	public void connect() throws Exception {
		MainFrame.getMainFrame().setJMenuBar(menuBar);
	}

	@Override
	public void disconnect() {
		mainpage.dispose();
		// Removing the bar hides the menu actions while logged out; connect installs the same bar
		// again.
		MainFrame.getMainFrame().setJMenuBar(null);
	}

	@Override
	public String getDescription() {
		return null;
	}
}
