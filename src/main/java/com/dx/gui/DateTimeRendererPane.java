/*
 * Panel that shows a date on the left and its time on the right, both in short locale formats.
 * setDateTime fills both labels. setForeground is passed on to the labels, so colour changes made
 * on the panel also reach the text.
 */
package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DateTimeRendererPane extends JPanel {
	private JLabel dateLabel;
	private JLabel timeLabel;
	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	public DateTimeRendererPane() {
		setLayout(new BorderLayout());
		add(dateLabel = new JLabel(), BorderLayout.WEST);
		add(timeLabel = new JLabel(), BorderLayout.EAST);
		timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		dateLabel.setOpaque(false);
		timeLabel.setOpaque(false);
		setBorder(new EmptyBorder(0, 2, 0, 2));
	}
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// called by the JPanel constructor before the labels exist
		if (dateLabel != null) {
			dateLabel.setForeground(fg);
			timeLabel.setForeground(fg);
		}
	}
	public void setDateTime(Date dateTime) {
		// Both formats throw on a null date, so callers must pass a date.
		dateLabel.setText(dateFormat.format(dateTime));
		timeLabel.setText(timeFormat.format(dateTime));
	}
}
