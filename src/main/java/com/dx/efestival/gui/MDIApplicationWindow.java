/*
 * Main application frame that first shows a login page and holds an MDI desktop for internal
 * windows, both as cards in a CardLayout on the content pane. The constructor builds both cards,
 * then either fills the screen or restores the window bounds kept in Settings. While the window is
 * in normal mode, every move or resize writes its bounds back to Settings. blowUp switches between
 * full-screen undecorated mode and the saved bounds, and stores that choice so the next start
 * opens in the same mode.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoginPage;
import com.dx.ebillett.gui.MainFrame;
import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class MDIApplicationWindow extends MainFrame implements ConnectionListener, ComponentListener{
	private Container content;
	private CardLayout layout;
	private Image iconImage;
	
	   protected LoginPage loginPage;
	   protected JDesktopPane desktop;
	   protected JPanel desktopPanel;
	   protected JMenuBar menuBar;
	   
	   /**
	    * True while in full-screen mode; saveSizeAndLocation then skips writing, so the saved
	    * normal bounds survive and blowUp(false) can restore them.
	    */
	   private boolean blownUp = false;
	   
	   private static final String LOGIN_PAGE = "LOGIN_PAGE";
	   private static final String MAIN_PAGE = "MAIN_PAGE";
	   
	public MDIApplicationWindow(String title) {
      this(title,null);
    }

   public MDIApplicationWindow(String title, JMenuBar menu) {
      super(title);

      setLayout(new BorderLayout());
      
      desktop = new JDesktopPane();
      desktop.setDesktopManager(new WindowsDesktopManager());
      desktop.setBackground(Color.WHITE);
      
      desktopPanel = new JPanel();
      desktopPanel.setLayout(new BorderLayout());
      desktopPanel.add(desktop);
      
      loginPage = new LoginPage();
      
	      content = getContentPane();
	      layout = new CardLayout();
	      content.setLayout(layout);
	      
	      content.add(loginPage, LOGIN_PAGE);
	      content.add(desktopPanel, MAIN_PAGE);
	      
	      // The login card is visible first; the desktop card sits behind it under MAIN_PAGE.
	      layout.show(content, LOGIN_PAGE);
	      
      setIconImage(ImageLoader.loadImageIcon("dx", "ebillett.jpg").getImage());

      if (menu!=null)
         setJMenuBar(menu);

      // Defaults to false; blowUp writes this flag, so the mode chosen last is used on the next
      // start.
      if (Settings.getInstance().getValueAsBoolean("window-fullscreen", false)) {
    	  GuiUtil.fillAndCloseOnExitAndShowIt(this, false);
      } else {
    	  Rectangle size = getWindowSize();
    	  GuiUtil.showAndCloseOnExit(this, size.x, size.y, size.width, size.height);
          // Writes back the bounds just applied, so the defaults become stored values on the first
          // run.
          saveSizeAndLocation();
      }
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      Connection.getInstance().addConnectionListener(this);
      // After this, each move or resize goes through saveSizeAndLocation.
      addComponentListener(this);
      
      GuiUtil.setMainFrame(this);
   }
   
   private Rectangle getWindowSize() {
	   // With nothing stored, the window covers the whole screen from (0,0), e.g. 1920x1080 at
	   // 0,0.
	   int width = Settings.getInstance().getValueAsInteger("window-width", GuiUtil.getScreenWidth());
	   int height = Settings.getInstance().getValueAsInteger("window-height", GuiUtil.getScreenHeight());
	   int x = Settings.getInstance().getValueAsInteger("window-x", 0);
	   int y = Settings.getInstance().getValueAsInteger("window-y", 0);
	   return new Rectangle(x, y, width, height);
   }
   
   private void saveSizeAndLocation() {
	   if (!blownUp) {
		   Settings.getInstance().setValue("window-x", getX());
		   Settings.getInstance().setValue("window-y", getY());
		   Settings.getInstance().setValue("window-height", getHeight());
		   Settings.getInstance().setValue("window-width", getWidth());
	   }
   }
   
   @Override
   public void blowUp(boolean blownUp) {
	   // The flag is set before moving and resizing, so the resize events from going full screen
	   // don't overwrite the saved normal bounds.
	   this.blownUp = blownUp;
	   if (blownUp) {
		   setLocation(0,0);
		   Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		   setSize(dim);
		   toggleDecoration(blownUp);

	   } else {
		   // Reads the bounds last saved in normal mode from Settings.
		   Rectangle windowSize = getWindowSize();
		   setLocation(windowSize.x, windowSize.y);
		   setSize(windowSize.width, windowSize.height);
		   toggleDecoration(blownUp);
	   }
	   Settings.getInstance().setValue("window-fullscreen", blownUp);
   }
   // The frame must be non-displayable before its decoration can be changed.
   private void toggleDecoration(boolean undecorate) {
	   dispose();
	   setUndecorated(undecorate);
	   setVisible(true);
   }
   public JDesktopPane getDesktop() {
	   return desktop;
   }

	@Override
	public void componentResized(ComponentEvent e) {
		saveSizeAndLocation();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		saveSizeAndLocation();
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}
}
