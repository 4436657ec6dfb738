package com.dx.tools;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * User interface that is shown during conversion insert.
 * 
 */
public class ConversionInsertUI extends JPanel implements ActionListener {

	/**
	 * Panel showing the current table and its progress, refreshed every second.
	 */
	private JLabel lblTable = new JLabel();
	private JLabel progress = new JLabel();
	private Updateable entry;
	private long lastUpdate;
	private long lastProgressed = 0;

	/**
	 * Default constructor
	 */
	public ConversionInsertUI() {
		
		super(new FlowLayout());
		add(lblTable);
		add(progress);
		progress.setHorizontalAlignment(SwingConstants.RIGHT);
		lastUpdate = System.currentTimeMillis();
		new Timer(1000, this).start();
	}

	/**
	 * Set the converter that is currently processing data
	 * 
	 * @param entry
	 */
	public void setEntry(Updateable entry) {

		this.entry = entry;
		// Refreshes right away so the new entry's counts appear before the next timer tick.
		actionPerformed(null);
		lblTable.setText(entry.getTable());
	}

	/**
	 * Callback is called from the timer
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {

		if (entry != null) {

			long now = System.currentTimeMillis();
			float elapsed = ((float) now - lastUpdate) / 1000f;
			lastUpdate = now;

			int processed = entry.getProcessed();

			// Shows the rows handled since the last refresh, which is about the rate per second.
			long progressed = processed - lastProgressed;
			lastProgressed = processed;
			progress.setText(String.format("%d/%d (%d)", processed, entry.getSize(), progressed));
		}
	}
}
