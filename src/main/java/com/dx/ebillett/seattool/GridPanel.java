package com.dx.ebillett.seattool;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Grid settings of the seat editor: grid width and whether moves snap to it along x and y.
 */
public class GridPanel extends JPanel {
	private JCheckBox chkSnapX = new JCheckBox("Rutenett X");
	private JCheckBox chkSnapY = new JCheckBox("Rutenett Y");
	/**
	 * Width is kept between 2 and 100, default 12, so snapping never divides by zero.
	 */
	private JSpinner spnWidth = new JSpinner(new SpinnerNumberModel(12, 2, 100, 1));

	public GridPanel(final SectionEditor editor) {
		super(new FlowLayout(FlowLayout.LEFT, 3, 0));
		add(chkSnapX);
		add(chkSnapY);
		add(new JLabel("Bredde"));
		add(spnWidth);
		// Changes only trigger a repaint. The settings are read on demand through the getters, and
		// nothing is stored elsewhere.
		ActionListener repaint = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editor.repaint();
			}
		};
		chkSnapX.addActionListener(repaint);
		chkSnapY.addActionListener(repaint);
		spnWidth.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				editor.repaint();
			}
		});
		// Not opaque, so the background of the containing panel shows through.
		setOpaque(false);
	}

	public int getGridWidth() {
		return (Integer) spnWidth.getValue();
	}

	public boolean isSnapX() {
		return chkSnapX.isSelected();
	}

	public boolean isSnapY() {
		return chkSnapY.isSelected();
	}
}
