/*
 * Main window that uses a card layout to switch between the login page and the main page as the
 * shared connection connects and disconnects. It also keeps its bounds and fullscreen flag in
 * Settings. Component events save the size and location unless the window is blown up to screen
 * size. Static helpers expose the last constructed instance and the desktop pane, and show error,
 * warning and info dialogs over that instance.
 */
package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;
import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.DisconnectedListener;
import com.dx.ebillett.update.PatchManager;
import com.dx.ebillett.version.Version;
import com.dx.gui.ConsoleDialog;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class MainFrame extends JFrame implements ConnectionListener, DisconnectedListener, ComponentListener {

  /**
   * Set by both the one-argument and the three-argument constructor, so it holds the last frame
   * built and is null before that.
   */
  public static MainFrame instance = null;
  private CardLayout layout;
  private LoginPage loginPage;
  private static final String LOGIN_PAGE = "LOGIN_PAGE";
  private static final String MAIN_PAGE = "MAIN_PAGE";
  private Container content;
  /**
   * True while blowUp(true) is in effect; it stops resize and move events from saving the
   * full-screen bounds over the stored window size.
   */
  private boolean blownUp = false;
  private String title;
  private static JDesktopPane desktopPane;
  private Image iconImage;

  public MainFrame(String title) {
    super(title);
    instance = this;
  }

  public MainFrame(String title, JComponent mainPage) {
    this(title, mainPage, null);
  }

  public MainFrame(String title, JComponent mainPage, JMenuBar menuBar) throws HeadlessException {

    super(title);
    PatchManager.checkForUpdates(this, ApplicationValues.getInstance());
    this.title = title;

    // The menu bar is attached only when one is given and the platform is not Windows.
    if (menuBar != null) {
      if (!Util.isWindows()) {
        setJMenuBar(menuBar);
      }
    }

    loginPage = new LoginPage();
    GuiUtil.setMainFrame(this);

    Version.getInstance();

    setIconImage(loadIconImage());

    instance = this;
    content = getContentPane();
    // Both pages are cards in the content pane under LOGIN_PAGE and MAIN_PAGE. Login shows first,
    // and connect and disconnected switch between the cards by these names.
    layout = new CardLayout();
    content.setLayout(layout);
    content.add(loginPage, LOGIN_PAGE);
    content.add(mainPage, MAIN_PAGE);
    layout.show(content, LOGIN_PAGE);
    Connection.getInstance().addConnectionListener(this);
    Connection.getInstance().addDisconnectListener(this);

    GenericAction.loadAction(SwitchWindowAction.class);

    // With window-fullscreen set the window fills the screen. Otherwise it opens at the saved
    // bounds and writes them straight back, so a first run stores the defaults.
    if (Settings.getInstance().getValueAsBoolean("window-fullscreen", false)) {
      GuiUtil.fillAndCloseOnExitAndShowIt(this, false);
    } else {
      Rectangle size = getWindowSize();
      GuiUtil.showAndCloseOnExit(this, size.x, size.y, size.width, size.height);
      saveSizeAndLocation();
    }

    // Closing does nothing on its own; windowClosing sends every close request to tryToClose.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    addComponentListener(this);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent we) {
        tryToClose();
      }
      @Override
      public void windowIconified(WindowEvent we) {
      	// When the window is minimised, a separate thread asks for garbage collection so the event
      	// thread is not held up.
      	new Thread(new Runnable() {
          @Override
          public void run() {
            System.gc();
          }
        }).start();
      }
    });

    if (Settings.getInstance().getValueAsBoolean("console", false)) {
      try {
        ConsoleDialog cd = ConsoleDialog.getInstance();
        cd.display();
      } catch (IOException e1) {
        GuiUtil.showError(e1);
      }
    }

  }

  /**
   * Outside development mode, with a connection open, the user must confirm before it disconnects
   * and exits; answering no keeps the application running. Otherwise it disconnects at once, and
   * this branch itself never calls System.exit.
   */
  public void tryToClose() {
    if (!Util.isDevel() && Connection.getInstance().isConnected()) {
      if (JOptionPane.showConfirmDialog(this, "Vil du avslutte?", "Avslutte", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
        Connection.getInstance().disconnect(true);
        System.exit(0);
      }
    } else {
      Connection.getInstance().disconnect(true);
    }
  }

  private Image loadIconImage() {
    if (iconImage == null) {
      return ImageLoader.loadImageIcon("dx", "ebillett.png").getImage();
    } else {
      return iconImage;
    }
  }

  public static void setDesktopPane(DXDesktopPane desktopPane) {
    MainFrame.desktopPane = desktopPane;
  }

  public static JDesktopPane getDesktopPane() {
    return desktopPane;
  }

  @Override
  public void setTitle(String title) {
    super.setTitle(title);
  }

  /**
   * Missing settings fall back to origin 0,0 and the screen size from GuiUtil. For example, with
   * nothing saved and a reported 1920 by 1080 screen, it returns (0, 0, 1920, 1080).
   */
  private Rectangle getWindowSize() {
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

  @Override public void connect() {
    layout.show(content, MAIN_PAGE);
    content.requestFocus();
    updateTitle();
  }

  public void updateTitle() {
    setTitle(Connection.getInstance().getApplicationValues().getTitle());
  }

  @Override
  public void disconnect() {
  }

  @Override
  public String getDescription() {
    return "Brukergrensesnitt";
  }

  public static MainFrame getMainFrame() {
    return instance;
  }

  /**
   * The throwable goes to ExceptionHandler before the report dialog opens; showError(Throwable)
   * comes here with the exception's message.
   */
  public static void showError(String message, String tittel, Throwable t) {
    ExceptionHandler.handle(t);
    ReportErrorDialog red = new ReportErrorDialog(t, tittel, message);
    red.display();
  }

  public static void showError(String message, String tittel) {
    Logger.log(Logger.LogType.ERROR, message);
    JOptionPane.showMessageDialog(getMainFrame(), message, tittel, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Unlike the other overloads, this one shows the report dialog and then a plain error box as
   * well, both owned by the given dialog.
   */
  public static void showError(JDialog dialog, String message, String tittel, Throwable t) {
    ExceptionHandler.handle(t);
    ReportErrorDialog red = new ReportErrorDialog(dialog, t, tittel, message);
    red.display();
    JOptionPane.showMessageDialog(dialog, message, tittel, JOptionPane.ERROR_MESSAGE);
  }

  public static void showError(Throwable e) {
    showError(e.getMessage(), "Feil har oppst\u00e5tt", e);
  }

  public static void showWarning(String message, String tittel) {
    JOptionPane.showMessageDialog(getMainFrame(), message, tittel, JOptionPane.WARNING_MESSAGE);
  }

  public static void showInfo(String message, String tittel) {
    JOptionPane.showMessageDialog(getMainFrame(), message, tittel, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showInfo(Dialog dialog, String message, String tittel) {
    JOptionPane.showMessageDialog(dialog, message, tittel, JOptionPane.INFORMATION_MESSAGE);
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

  /**
   * true covers the whole screen from 0,0 without decorations; false restores the saved bounds
   * with decorations. The flag is stored as window-fullscreen, which the constructor reads on the
   * next start.
   */
  public void blowUp(boolean blow) {
    blownUp = blow;
    if (blow) {
      setLocation(0, 0);
      setSize(Toolkit.getDefaultToolkit().getScreenSize());
      toggleDecoration(blow);
    } else {
      Rectangle windowSize = getWindowSize();
      setLocation(windowSize.x, windowSize.y);
      setSize(windowSize.width, windowSize.height);
      toggleDecoration(blow);
    }
    Settings.getInstance().setValue("window-fullscreen", blow);
  }

  /**
   * setUndecorated is only allowed on a frame that is not displayable, so the frame is disposed
   * first and shown again afterwards.
   */
  private void toggleDecoration(boolean undecorate) {
    dispose();
    setUndecorated(undecorate);
    setVisible(true);
  }

  /**
   * Returns to the login card and sets the title back to the application name in place of the
   * title used while connected.
   */
  @Override
  public void disconnected() {
    layout.show(content, LOGIN_PAGE);
    setTitle(Connection.getInstance().getApplicationValues().getApplicationName());
  }
}
