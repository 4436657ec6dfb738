package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A side panel left of the main panel, with a narrow button that folds the side panel away and
 * back.
 */
public class SplitDockPanel extends JPanel {

	private JPanel dock;
	private JButton btnToggle = new JButton();
	private boolean open = true;
	private List<SplitDockListener> listeners = new ArrayList<SplitDockListener>();

	/**
	 * @param dock the side panel that can be closed
	 * @param main the main panel
	 * @param hgap horizontal space between the parts
	 * @param vgap vertical space between the parts
	 */
	public SplitDockPanel(JPanel dock, JPanel main, int hgap, int vgap) {
		super(new BorderLayout(hgap, vgap));
		this.dock = dock;
		JPanel side = new JPanel(new BorderLayout(hgap, vgap));
		side.setOpaque(false);
		side.add(dock, BorderLayout.CENTER);
		side.add(btnToggle, BorderLayout.EAST);
		btnToggle.setMargin(new Insets(0, 1, 0, 1));
		btnToggle.setFocusable(false);
		btnToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (open) {
					close();
				} else {
					open();
				}
			}
		});
		add(side, BorderLayout.WEST);
		add(main, BorderLayout.CENTER);
		// open starts true, so the dock begins visible with the matching arrow and tooltip.
		updateButton();
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		setOpen(true);
	}

	public void close() {
		setOpen(false);
	}

	/**
	 * Returns early when nothing changes, so listeners only hear real transitions, after layout
	 * and repaint have been requested.
	 */
	private void setOpen(boolean open) {
		if (this.open == open) {
			return;
		}
		this.open = open;
		// Only the dock is hidden. The toggle button stays in the side panel so the dock can be
		// shown again.
		dock.setVisible(open);
		updateButton();
		revalidate();
		repaint();
		// The list is copied so a listener may add or remove listeners during the callback.
		for (SplitDockListener listener : new ArrayList<SplitDockListener>(listeners)) {
			listener.dockingChanged(this, open);
		}
	}

	private void updateButton() {
		btnToggle.setText(open ? "«" : "»");
		btnToggle.setToolTipText(open ? "Skjul" : "Vis");
	}

	public void addSplitDockListener(SplitDockListener listener) {
		listeners.add(listener);
	}

	public void removeSplitDockListener(SplitDockListener listener) {
		listeners.remove(listener);
	}
}
