/*
 * Full-screen ticket-sales monitor. main sets application values, initializes the connection and
 * registers a listener that builds the monitor panel on the first connect. It then creates the
 * main frame around an empty holder and shows it undecorated, filling the screen, with the cursor
 * hidden. The monitor panel puts the sales graph in the centre. A right-hand column holds the peak
 * panel, the top movie and culture panels for 24 and 1, each with its own update setting, and the
 * communication failure panel.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;
import com.dx.gui.VerticalFlowLayout;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class EBMonitor extends JPanel
{

  public EBMonitor()
  {
    super(new BorderLayout());
    add(new EbillettGraph(), BorderLayout.CENTER);
    JPanel pnlRight = new JPanel(new VerticalFlowLayout());

    pnlRight.add(new PeakPanel());
    // Each top panel reads its own Settings key, so the 24 and 1 variants can be tuned separately,
    // with the second argument given to getValueAsInteger used when the setting is absent.
    pnlRight.add(new TopMoviePanel(24, Settings.getInstance().getValueAsInteger("movie-24-update", 10)));
    pnlRight.add(new TopCulturePanel(24, Settings.getInstance().getValueAsInteger("culture-24-update", 10)));
    pnlRight.add(new TopMoviePanel(1, Settings.getInstance().getValueAsInteger("movie-hour-update", 1)));
    pnlRight.add(new TopCulturePanel(1, Settings.getInstance().getValueAsInteger("culture-hour-update", 1)));
    pnlRight.add(new DxWebServCommFailurePanel());

    add(pnlRight, BorderLayout.EAST);

    // Registers ExitAction, whose key is control X, as the way out of a frame that has no
    // decorations and no visible cursor.
    GenericAction.loadAction(ExitAction.class);
  }

  public static void main(String[] args)
  {
    Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ebMonitor"));

    String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";
    EBConnect.initialize();
    Toolkit.getDefaultToolkit().getScreenSize();
    KeyboardManager.setInstance(DXKeyboardManager.getInstance());
    // The panels query the database as soon as they are built, and the database is set up by the
    // login, so they are built on the first connect.
    final JPanel holder = new JPanel(new BorderLayout());
    Connection.getInstance().addConnectionListener(new ConnectionListener()
    {
      public void connect()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            // Checked on the event thread, so later connect events add nothing once the monitor is
            // in place.
            if (holder.getComponentCount() == 0)
            {
              holder.add(new EBMonitor(), BorderLayout.CENTER);
              holder.revalidate();
            }
          }
        });
      }

      // Disconnects are ignored, so the monitor stays on screen.
      public void disconnect()
      {
      }

      public String getDescription()
      {
        return null;
      }
    });
    JFrame f = new MainFrame("ebMonitor", holder);
    f.setLocation(0, 0);
    GuiUtil.setMainFrame(f);
    GenericAction.loadAction(BlowMeUpAction.class);
    fullscreen(f);
  }

  private static void fullscreen(JFrame frame)
  {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // The cursor is replaced with a blank 16 by 16 image.
    frame.setCursor(toolkit.createCustomCursor(GuiUtil.createEmptyImage(16, 16), new Point(0, 0), "hiddencursor"));
    frame.setLocation(0, 0);
    frame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
    // setUndecorated may only be called on a frame that is not displayable, so the frame is
    // disposed first and then shown again.
    frame.dispose();
    frame.setUndecorated(true);
    frame.setVisible(true);
  }
}
