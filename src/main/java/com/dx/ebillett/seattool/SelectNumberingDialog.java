/*
 * A modal dialog that asks for a starting seat number and a numbering direction. The constructor
 * builds, centres and shows the dialog, and because it is modal, setVisible blocks until a button
 * disposes it. So the getters can be read as soon as the constructor returns. OK records the
 * chosen direction, while cancelling leaves it null.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class SelectNumberingDialog extends JDialog {
	/**
	 * One value per radio button.
	 */
	public enum Numbering { LEFT_RIGHT, RIGHT_LEFT, UP_DOWN, DOWN_UP };

	private JSpinner spinner;
	/**
	 * Stays null unless OK is pressed.
	 */
	private Numbering numbering;

	public SelectNumberingDialog() throws HeadlessException {
		super(MainFrame.getMainFrame(), "Velg nummerering", true);
		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		// populate content here, i.e. the radio buttons and button

		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

		final JRadioButton btnLeftRight = new JRadioButton("Venstre-H\u00f8yre");
		final JRadioButton btnRightLeft = new JRadioButton("H\u00f8yre-Venstre");
		final JRadioButton btnUpDown = new JRadioButton("Opp-Ned");
		final JRadioButton btnDownUp = new JRadioButton("Ned-Opp");

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(btnLeftRight);
		buttonGroup.add(btnRightLeft);
		buttonGroup.add(btnUpDown);
		buttonGroup.add(btnDownUp);
		// Left-right is preselected, so the group always has exactly one selected button.
		btnLeftRight.setSelected(true);

		// Starts at 1 with a minimum of 1, an upper bound of Integer.MAX_VALUE and a step of 1.
		spinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));

		checkBoxPanel.add(new JLabel("Start nummer"));
		checkBoxPanel.add(spinner);
		checkBoxPanel.add(btnLeftRight);
		checkBoxPanel.add(btnRightLeft);
		checkBoxPanel.add(btnUpDown);
		checkBoxPanel.add(btnDownUp);

		container.add(checkBoxPanel, BorderLayout.CENTER);

		checkBoxPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		JButton btnOK = new JButton("OK");
		buttonPanel.add(btnOK);
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Integer start = (Integer) spinner.getValue();

				if (btnLeftRight.isSelected()) {
					numbering = Numbering.LEFT_RIGHT;
				} else if (btnRightLeft.isSelected()) {
					numbering = Numbering.RIGHT_LEFT;
				} else if (btnUpDown.isSelected()) {
					numbering = Numbering.UP_DOWN;
				} else {
					numbering = Numbering.DOWN_UP;
				}

				dispose();
			}
		});

		JButton btnCancel = new JButton("Avbryt");
		buttonPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		container.add(buttonPanel, BorderLayout.SOUTH);

		// closing the window does nothing; use the buttons

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		pack();
		GuiUtil.centerOn(this, MainFrame.getMainFrame());
		// Because the dialog is modal, this call blocks until OK or Avbryt disposes it.
		setVisible(true);
	}

	public Numbering getNumbering() {
		return numbering;
	}

	public int getStart() {
		// Reads the spinner directly, so it returns the spinner's value even after a cancel.
		return (Integer) spinner.getValue();
	}
}
