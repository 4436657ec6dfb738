/*
 * Runs a full-screen self-registration kiosk whose content area switches between four cards: a
 * start card, a search panel, a shopping basket and a new-person form. Links in the HTML header,
 * and calls from other panels that reach this object through the static instance set by the
 * constructor, decide which card is shown. register checks the database for a ticket the person
 * already holds in the current show, then sends imported persons to the form and all others to the
 * basket. main sets up the connection, look and feel, locale and show data before building the
 * window.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.EbillettBackgroundPanel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.HtmlPanel;
import com.dx.gui.KeyboardManager;
import com.dx.gui.LineBorder;
import com.dx.gui.LinkListener;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class TopTourSelfRegister implements LinkListener {
	private EbillettBackgroundPanel background = new EbillettBackgroundPanel();
	private CardLayout cardLayout = new CardLayout();
	private SelfRegisterSearchPanel searchPanel = new SelfRegisterSearchPanel();
	private static final String CARD_SEARCH = "SEARCH";
	private static final String CARD_MAIN = "MAIN";
	private static final String CARD_SHOPPING_BASKET = "SHOPPING_BASKET";
	private static final String CARD_REGISTER = "REGISTER";
	private JPanel contentMain = new JPanel(cardLayout);
	private JPanel mainCardPanel = new JPanel();
	private SelfRegisterNewPanel selfRegisterNewPanel = new SelfRegisterNewPanel();
	/**
	 * Set by each constructor call, so the most recently built object wins; getInstance returns
	 * null before any is built.
	 */
	private static TopTourSelfRegister instance;
	private SelfRegisterShoppingBasket shoppingBasket = new SelfRegisterShoppingBasket();
	private SelfRegisterShoppingBasketPanel shoppingBasketPanel = new SelfRegisterShoppingBasketPanel(shoppingBasket);

	public TopTourSelfRegister() {
		instance = this;
		background.setHeaderLogo(null);
		JPanel content = background.getContentPane();
		contentMain.setOpaque(false);
		contentMain.add(mainCardPanel, CARD_MAIN);
		contentMain.add(searchPanel, CARD_SEARCH);
		contentMain.add(shoppingBasketPanel, CARD_SHOPPING_BASKET);
		contentMain.add(selfRegisterNewPanel, CARD_REGISTER);
		// The kiosk starts on the empty main card.
		cardLayout.show(contentMain, CARD_MAIN);
		mainCardPanel.setOpaque(false);
		content.setLayout(new BorderLayout());
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		HtmlPanel pnlTop = new HtmlPanel();
		// Both link names are routed to activated, which treats "new" specially and handles any
		// other name, including "prev", by opening the search card.
		pnlTop.registerAction("new", this);
		pnlTop.registerAction("prev", this);
		pnlTop.setSmooth(true);
		pnlTop.setOpaque(false);
		pnlTop.setBorder(new LineBorder(Color.white, true, true, false, false, new Insets(3, 0, 3, 0)));
		try {
			// The header is read as a resource next to this class; if reading fails, the error is
			// shown and the header is left without text.
			String html = new String(IOUtil.readFile(TopTourSelfRegister.class, "header.html"));
			pnlTop.setText(html);
		} catch (IOException e) {
			GuiUtil.showError(e);
		}
		pnlTop.setPreferredSize(new Dimension(1, 80));
		content.add(pnlTop, BorderLayout.NORTH);
		content.add(contentMain, BorderLayout.CENTER);
	}

	public void register(SelfRegisterEntry entry) {
		try {
			// Counts the tickets this person already holds in the current show; any count above
			// zero blocks a second registration.
			int count = Database.count("select count(*) from ixshow_tickets where show_id = ? and person_id = ?", TopTourShowManager.getInstance().getShow().getShowID(), entry.person.getId());
			if (count == 0) {
				// Imported persons go through the form first, while all others are added straight
				// to the basket.
				if (entry.person.isImported()) {
					selfRegisterNewPanel.setup(entry);
					cardLayout.show(contentMain, CARD_REGISTER);
				} else {
					shoppingBasket.add(entry);
					cardLayout.show(contentMain, CARD_SHOPPING_BASKET);
				}
			} else {
				GuiUtil.showError(String.format("%s er allerede påmeldt", entry.person.getName()), "Allerede påmeldt");
			}
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	public void cancel() {
		// Cancelling returns to the basket while it still holds rows, so entries gathered so far
		// stay on screen; an empty basket falls back to the main card.
		if (shoppingBasket.getRowCount() > 0) {
			cardLayout.show(contentMain, CARD_SHOPPING_BASKET);
		} else {
			cardLayout.show(contentMain, CARD_MAIN);
		}
	}

	public static TopTourSelfRegister getInstance() {
		return instance;
	}

	public static void main(String[] args) throws Exception {
		// Application values are set before Setup, EBConnect and the show manager are initialized,
		// and the registration object is built before the frame that shows its background.
		Connection.getInstance().setApplicationValues(new TopTourApplicationValues("registrering.exe", "Registrering"));
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		Locale.setDefault(new Locale("no", "NO"));
		KeyboardManager.setInstance(new DXKeyboardManager());
		Setup.initialize();
		Setup.getInstance();
		EBConnect.initialize();
		Connection.getInstance().addConnectionListener(new TopTourConstants());
		GenericAction.loadAction(BlowMeUpAction.class);
		TopTourShowManager.initialize();

		TopTourSelfRegister selfRegister = new TopTourSelfRegister();

		MainFrame frame = new MainFrame("Registrering", selfRegister.background);

		frame.blowUp(true);
		GuiUtil.center(frame);
		// The frame is disposed first because Swing allows setUndecorated only on a frame that is
		// not displayable; it is then shown again without decorations.
		frame.dispose();
		frame.setUndecorated(true);
		frame.setVisible(true);

		GuiUtil.setMainFrame(frame);
		frame.getContentPane().invalidate();
	}

	public void activated(String name, String... args) {
		if (name.equals("new")) {
			// A null entry gives the form no existing person to start from.
			selfRegisterNewPanel.setup(null);
			cardLayout.show(contentMain, CARD_REGISTER);
		} else {
			searchPanel.reset();
			cardLayout.show(contentMain, CARD_SEARCH);
		}
	}

	public String getDescription(String[] args) {
		return null;
	}

	public void registrationCompleted() {
		cardLayout.show(contentMain, CARD_MAIN);
	}

	public void autoSearch(final String firstName, final String lastName, final Date birth, final Category category, final int selectedSchool, final String school) {
		// The card switch and the search are queued on the event thread, so callers that are not
		// on that thread can use this method.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				cardLayout.show(contentMain, CARD_SEARCH);
				searchPanel.autoSearch(firstName, lastName, birth, category, selectedSchool, school);
			}
		});
	}

	public void showMain() {
		cardLayout.show(contentMain, CARD_MAIN);
	}
}
