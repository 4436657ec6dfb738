package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * "Grunnopplysninger": a list of the basic-settings pages on the left, the chosen page on the
 * right, and a toolbar with Save and the page's own actions. Save is enabled while the page has
 * unsaved changes; leaving a changed page asks whether to save it first.
 */
public class BasicInfoBrowser extends JPanel implements ChangeListener, ListSelectionListener {
	private ArrayList<BasicInfoPage> pages = new ArrayList<BasicInfoPage>();
	private JList pageList;
	private CardLayout cardLayout = new CardLayout();
	private JPanel pagePanel = new JPanel(cardLayout);
	private DXToolbar toolbar = new DXToolbar();
	private JLabel lblDescription = new JLabel();
	private SaveAction saveAction = new SaveAction();
	private BasicInfoPage current;
	/**
	 * Set while the selection is being put back after Cancel, so that valueChanged ignores the
	 * event the reset fires.
	 */
	private boolean selecting = false;

	public BasicInfoBrowser() {
		setLayout(new BorderLayout());

		pages.add(new PartnerInfoPage(this));
		pages.add(new NyEditBillettReklamePage(this));
		pages.add(new RoomPage(this));
		pages.add(new UserSetupPage(this));
		pages.add(new StandardCategoryPage(this));
		pages.add(new ShowTypePage(this));

		for (int i = 0; i < pages.size(); i++) {
			// Each card is named by its page's index as a string, and show() finds the card
			// through pages.indexOf. The card names and the list order must stay in step.
			pagePanel.add(pages.get(i), String.valueOf(i));
		}

		pageList = new JList(pages.toArray());
		pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pageList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The list holds the pages themselves and shows each page's getName().
				return super.getListCellRendererComponent(list, ((BasicInfoPage) value).getName(), index, isSelected, cellHasFocus);
			}
		});
		pageList.addListSelectionListener(this);
		JScrollPane listScroll = new JScrollPane(pageList);
		listScroll.setPreferredSize(new Dimension(150, 0));

		lblDescription.setBorder(new EmptyBorder(3, 6, 3, 3));
		JPanel right = new JPanel(new BorderLayout());
		right.add(lblDescription, BorderLayout.NORTH);
		right.add(pagePanel, BorderLayout.CENTER);

		add(toolbar, BorderLayout.NORTH);
		add(listScroll, BorderLayout.WEST);
		add(right, BorderLayout.CENTER);

		// The pages let go of their listeners when the frame holding the browser goes away.
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// The listener fires both when the browser becomes displayable and when it stops
				// being displayable. Only the change to not displayable triggers cleanup.
				if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !isDisplayable()) {
					for (int i = 0; i < pages.size(); i++) {
						pages.get(i).cleanup();
					}
				}
			}
		});

		// This goes through valueChanged, which shows the first page. There is no save prompt
		// because current is still null.
		pageList.setSelectedIndex(0);
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting() || selecting) {
			return;
		}
		int index = pageList.getSelectedIndex();
		// Selecting the page already shown does nothing. This includes the reset after Cancel.
		if (index < 0 || pages.get(index) == current) {
			return;
		}
		if (current != null && current.isChanged()) {
			int option = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du lagre endringene på " + current.getName() + "?", "Lagre", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Cancel or closing the dialog puts the selection back on the current page and stays
			// there.
			if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				selecting = true;
				pageList.setSelectedValue(current, true);
				selecting = false;
				return;
			}
			if (option == JOptionPane.YES_OPTION) {
				// The save runs on a worker thread, so the next page is shown before the save has
				// finished.
				save(current);
			}
		}
		// On No, the changes stay in the page and are not cleared.
		show(pages.get(index));
	}

	private void show(BasicInfoPage page) {
		current = page;
		cardLayout.show(pagePanel, String.valueOf(pages.indexOf(page)));
		lblDescription.setText(page.getDescription());

		// The toolbar is rebuilt for every page: Save first, then the page's own actions after a
		// separator.
		toolbar.removeAll();
		toolbar.add(saveAction);
		List<Action> actions = page.getActions();
		if (actions.size() > 0) {
			toolbar.addSeparator();
			for (int i = 0; i < actions.size(); i++) {
				toolbar.add(actions.get(i));
			}
		}
		toolbar.revalidate();
		toolbar.repaint();

		// The page loads its data here, so Save is enabled only after select() has run.
		page.select();
		saveAction.setEnabled(page.isChanged());
	}

	/**
	 * Saves the page on a worker thread and clears its changes when the save went through.
	 */
	private void save(final BasicInfoPage page) {
		// The worker does not touch the list or the toolbar. Save is enabled again on the event
		// thread when the save ends.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Lagrer " + page.getName());
					page.save();
					page.clearChanges();
				} catch (Exception e) {
					MainFrame.showError(e.getMessage(), "Feil under lagring", e);
				} finally {
					LoadingPage.getInstance().dispose();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// This is worked out for whichever page is current by now, which may
							// not be the page that was saved.
							saveAction.setEnabled(current != null && current.isChanged());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * A Change may be reported from any thread, so Save is updated on the event thread.
	 */
	public void change(Change change) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				saveAction.setEnabled(current != null && current.isChanged());
			}
		});
	}

	private class SaveAction extends GenericAction {
		public SaveAction() {
			super("Lagre", "Lagre endringer", ImageLoader.loadImageIcon("dx", "save.gif"));
			setShowText(true);
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			if (current != null) {
				save(current);
			}
		}
	}
}
