/*
 * Shows a small legend panel that maps each seat status to the icon the seat renderer currently
 * draws for it, laid over the main frame's layered pane. Connection events drive it: on connect it
 * is shown unless the setting under SETTINGS_KEY is false, and on disconnect it is taken down. Its
 * own paint draws a title strip with a red close button, and the mouse listeners use the shared
 * button model to give that button pressed and hover looks. Closing writes false to the setting,
 * so the choice to hide it survives later connects, and a change to the renderer type reloads the
 * icons.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.SettingsListener;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ViewSeatStatusesPanel extends JPanel implements ConnectionListener, SettingsListener {

	/**
	 * Fixed size used both by display and by paint, which draws the title strip and places the
	 * close button from P_WIDTH.
	 */
	private static final int P_WIDTH = 150;
	private static final int P_HEIGHT = 140;
	
	public static final String SETTINGS_KEY = "view-seat-status-panel";
	
	private JLabel lblLedig;
	private JLabel lblSolgt;
	private JLabel lblReservert;
	private JLabel lblHandlekurvValgt;
	private JLabel lblLast;
	private JLabel lblFjernet;
	private JLabel lblHandlekurv;

	/**
	 * Width of the string "X", measured lazily on the first paint; -1 means not measured yet, and
	 * buttonBounds is null until then.
	 */
	private int stringWidth = -1;
	
	/**
	 * Holds only the armed and rollover flags for the painted close button; it is not connected to
	 * any real button.
	 */
	private ButtonModel model = new DefaultButtonModel();
	
	/**
	 * Close button area in panel coordinates, set together with stringWidth in paint.
	 */
	private Rectangle buttonBounds;
	
	public ViewSeatStatusesPanel(){
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Two blank labels push the legend rows down below the 20 pixel strip that paint draws
		// over the top of the panel after the children.
		add(new JLabel(" "));
		add(new JLabel(" "));
		
		lblLedig = new JLabel("Ledig", SeatRenderer.getIcon(SeatStatus.AVAILABLE), SwingConstants.LEFT);
		lblSolgt = new JLabel("Solgt", SeatRenderer.getIcon(SeatStatus.SOLD), SwingConstants.LEFT);
		lblReservert = new JLabel("Reservert", SeatRenderer.getIcon(SeatStatus.RESERVED), SwingConstants.LEFT);
		lblHandlekurv = new JLabel("I handlekurv", SeatRenderer.getIcon(SeatStatus.UNDER_SALE), SwingConstants.LEFT);
		lblHandlekurvValgt = new JLabel("I handlekurv, valgt", SeatRenderer.getIcon(SeatStatus.SELECTED), SwingConstants.LEFT);
		lblLast = new JLabel("L\u00e5st", SeatRenderer.getIcon(SeatStatus.LOCKED), SwingConstants.LEFT);
		// Removed seats get a blank 12x12 icon, and settingChanged does not replace it.
		lblFjernet = new JLabel("Fjernet", GuiUtil.createEmptyIcon(12, 12), SwingConstants.LEFT);
		
		add(lblLedig);
		add(lblSolgt);
		add(lblReservert);
		add(lblHandlekurv);
		add(lblHandlekurvValgt);
		add(lblLast);
		add(lblFjernet);
		
		// Only the renderer type key is registered, so settingChanged can reload every icon
		// without checking which key changed.
		Settings.getInstance().addSettingsListener("seat-renderer-type", this);
		
		setOpaque(false);
		Connection.getInstance().addConnectionListener(this);
		
		setOpaque(true);
		setBackground(Color.white);
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (isButtonHere(e)) 
					close();
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				if (isButtonHere(e)) {
					model.setArmed(true);
					repaint();
				}
				
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				// Released anywhere disarms, so dragging off the button after a press still clears
				// the pressed look.
				model.setArmed(false);	
				repaint();
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Repaints only when the hover state actually changes, not on every mouse move.
				if (isButtonHere(e) && !model.isRollover()) {
					model.setRollover(true);
					repaint();	
				} else if (!isButtonHere(e) && model.isRollover()) {
					model.setRollover(false);
					repaint();
				}
			}
		});
	}
	
	private boolean isButtonHere(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Strict bounds leave out the edge pixels; with a 7 pixel "X" the bounds are (133, 4, 13,
		// 14), so x 134 to 145 and y 5 to 17 count as a hit.
		return x > buttonBounds.x && x < buttonBounds.x + buttonBounds.width && y > buttonBounds.y && y < buttonBounds.y + buttonBounds.height;
	}
	
	public void display() {
		// Fixed spot near the left edge of the frame, not tied to any other component.
		setLocation(10, 340);
		setSize(P_WIDTH, P_HEIGHT);

		setBorder(new LineBorder(true, true, true, true, new Insets(3, 3, 3, 3)));
		JLayeredPane layeredPane = GuiUtil.getMainFrame().getLayeredPane();
		layeredPane.add(this, 10);
		
		// Records that the legend is visible so that connect shows it again next time.
		Settings.getInstance().setValue(SETTINGS_KEY, true);
		
	}
	
	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#connect()
	 */
	public void connect() throws Exception {
		// Defaults to true, so a user who never closed the legend sees it on the first connect.
		if (Settings.getInstance().getValueAsBoolean(SETTINGS_KEY, true))
			display();
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// Children are painted first, so the strip and button below are drawn on top of them.
		super.paint(g);
		g.setColor(UIManager.getColor("Panel.background"));
		g.fillRect(1, 1, P_WIDTH - 2, 19);
		g.setColor(Color.black);
		g.drawLine(1, 20, P_WIDTH - 2, 20);
		
		// Pressed beats hover: an armed button is drawn dark red, a hovered one light red,
		// otherwise plain red.
		if (model.isArmed()) 
			g.setColor(GuiUtil.darker(Color.red, 50));
		else if (model.isRollover())
			g.setColor(GuiUtil.brighter(Color.red, 80));
		else 
			g.setColor(Color.red);
		
		if (stringWidth < 0) {
			stringWidth = g.getFontMetrics().getStringBounds("X", g).getBounds().width;
			// The button is placed from the text width so it sits near the right edge; with an "X"
			// 7 pixels wide it starts at 150 - 7 - 10 = 133.
			buttonBounds = new Rectangle(P_WIDTH - stringWidth - 10, 4, 13, 14);
		}
		
		Graphics2D gfx = (Graphics2D) g;		

		g.fillRoundRect(buttonBounds.x, buttonBounds.y, buttonBounds.width, buttonBounds.height, 3, 3);
		// Antialiasing is switched on only for the button and off again afterwards, so the next
		// paint starts without it.
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		gfx.setFont(gfx.getFont().deriveFont(Font.BOLD));
		g.drawString("X", P_WIDTH - stringWidth - 7, 15);
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#disconnect()
	 */
	public void disconnect() {
		// A panel that is not shown, closed by the user or never shown, is let go here, so only
		// the one shown comes back on the next connect.
		if (getParent() == null) {
			Settings.getInstance().removeSettingsListener("seat-renderer-type", this);
			Connection.getInstance().removeConnectionListener(this);
			return;
		}
		// close writes false, which is then set back to true so a panel hidden only by the
		// disconnect shows again on the next connect.
		close();
		Settings.getInstance().setValue(SETTINGS_KEY, true);
	}

	private void close() {
		// Remembers that the legend was hidden, so connect will not show it again.
		Settings.getInstance().setValue(SETTINGS_KEY, false);
		JLayeredPane layeredPane = GuiUtil.getMainFrame().getLayeredPane();
		layeredPane.remove(this);
		// Removing a component does not redraw the area it covered, so the layered pane is laid
		// out and repainted again.
		layeredPane.invalidate();
		layeredPane.revalidate();
		layeredPane.repaint();
	}
	
	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#getDescription()
	 */
	public String getDescription() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dx.common.SettingsListener#settingChanged(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	public void settingChanged(String key, Object oldValue, Object newValue) {
		// Fetches fresh icons from the renderer after the renderer type has changed.
		lblLedig.setIcon(SeatRenderer.getIcon(SeatStatus.AVAILABLE));
		lblSolgt.setIcon(SeatRenderer.getIcon(SeatStatus.SOLD));
		lblReservert.setIcon(SeatRenderer.getIcon(SeatStatus.RESERVED));
		lblHandlekurv.setIcon(SeatRenderer.getIcon(SeatStatus.UNDER_SALE));
		lblHandlekurvValgt.setIcon(SeatRenderer.getIcon(SeatStatus.SELECTED));
		lblLast.setIcon(SeatRenderer.getIcon(SeatStatus.LOCKED));
	}

}
