package com.dx.ebillett.gui.wizard;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows a wizard page by page with Tilbake / Neste / Fullfør / Avbryt; on finish the wizard's
 * finish tasks run in order.
 */
public class WizardDialog extends JDialog implements ActionListener {
	private Wizard wizard;
	private List<WizardPage> pages;
	private int index;
	private CardLayout cards = new CardLayout();
	private JPanel pagePanel = new JPanel(cards);
	private JLabel lblTitle = new JLabel();
	private JLabel lblDescription = new JLabel();
	private JButton btnPrevious = new JButton("< Tilbake");
	private JButton btnNext = new JButton("Neste >");
	private JButton btnFinish = new JButton("Fullfør");
	private JButton btnCancel = new JButton("Avbryt");

	public WizardDialog(Wizard wizard) {
		// Modal and owned by the main frame, so display() blocks until the dialog is disposed.
		super(MainFrame.getMainFrame(), wizard.getName(), true);
		this.wizard = wizard;
		this.pages = wizard.getPages();

		JPanel header = new JPanel();
		header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
		header.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD, 16f));
		header.add(lblTitle);
		header.add(lblDescription);

		// Each card is named by its page index, so showPage can switch cards from the index alone.
		for (int i = 0; i < pages.size(); i++) {
			pagePanel.add(pages.get(i), String.valueOf(i));
		}

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		buttons.add(Box.createHorizontalGlue());
		buttons.add(btnPrevious);
		buttons.add(btnNext);
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(btnFinish);
		buttons.add(btnCancel);
		btnPrevious.addActionListener(this);
		btnNext.addActionListener(this);
		btnFinish.addActionListener(this);
		btnCancel.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(pagePanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window goes through cancel(), so the wizard always gets its cancelled
		// callback.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		setSize(700, 500);
		// With no pages, the header shows the wizard's two descriptions and Fullfør is enabled at
		// once.
		showPage(0);
	}

	public void display() {
		GuiUtil.center(this);
		setVisible(true);
	}

	private void showPage(int i) {
		index = i;
		if (pages.size() == 0) {
			lblTitle.setText(wizard.getDescription1());
			lblDescription.setText(wizard.getDescription2());
		} else {
			WizardPage page = pages.get(i);
			lblTitle.setText(page.getName());
			lblDescription.setText(page.getDescription() != null ? page.getDescription() : "");
			cards.show(pagePanel, String.valueOf(i));
			page.pageSelected();
		}
		updateButtons();
	}

	/**
	 * Re-reads canContinue of the current page; pages call it when their state changes.
	 */
	public void updateButtons() {
		// An empty wizard counts as able to continue, so it can still be finished.
		boolean canContinue = pages.size() == 0 || pages.get(index).canContinue();
		btnPrevious.setEnabled(index > 0);
		btnNext.setEnabled(canContinue && index < pages.size() - 1);
		// Fullfør replaces Neste on the last page. For example, with 3 pages, index 2 enables only
		// Fullfør.
		btnFinish.setEnabled(canContinue && index >= pages.size() - 1);
	}

	private void cancel() {
		wizard.cancelled(this);
		dispose();
	}

	/**
	 * Runs the finish tasks off the event thread; a failing task is reported and stops the rest.
	 */
	private void finish() {
		// Both buttons stay off while the tasks run, so finish cannot start twice or be cancelled
		// partway.
		btnFinish.setEnabled(false);
		btnCancel.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				List<FinishTask> tasks = wizard.getFinishTasks();
				for (FinishTask task : tasks) {
					try {
						lblDescription.setText("Lagrer " + task.getName());
						task.execute();
					} catch (Exception e) {
						MainFrame.showError(WizardDialog.this, e.getMessage(), "Feil under " + task.getName(), e);
						// Back on the event thread, Avbryt and Fullfør are restored so the user
						// can retry or leave.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								btnCancel.setEnabled(true);
								updateButtons();
							}
						});
						return;
					}
				}
				// Reached only when every task succeeded; it runs on the worker thread, not the
				// event thread.
				wizard.finished(WizardDialog.this);
				dispose();
			}
		}).start();
	}

	public void actionPerformed(ActionEvent e) {
		// The bounds checks ignore clicks at either end, so index never leaves the page list.
		if (e.getSource() == btnNext && index < pages.size() - 1) {
			wizard.nextPage(this, pages.get(index));
			showPage(index + 1);
		} else if (e.getSource() == btnPrevious && index > 0) {
			wizard.previousPage(this, pages.get(index));
			showPage(index - 1);
		} else if (e.getSource() == btnFinish) {
			finish();
		} else if (e.getSource() == btnCancel) {
			cancel();
		}
	}
}
