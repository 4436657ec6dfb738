/*
 * Modal picker owned by the main frame that hosts a ShowFastList in a StripedViewport. The
 * constructor builds the content, sizes the dialog to 335 pixels wide and the frame's full height,
 * places it at the frame's top-left corner and shows it. Because the dialog is modal, setVisible
 * blocks until it closes. dispose(Show) forwards the chosen show to the ShowList before closing.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.Show;
import com.dx.gui.StripedViewport;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class ShowFastListDialog extends JDialog {

	private ShowList showList;

	public ShowFastListDialog(ShowList showList) throws HeadlessException {
		super(MainFrame.getMainFrame(), "Velg forestilling", true);
		this.showList = showList;

		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		JScrollPane scrollPanel = new JScrollPane();
		scrollPanel.setOpaque(true);
		scrollPanel.setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		ShowFastList fastList = new ShowFastList(this);
		scrollPanel.setViewport(new StripedViewport(fastList));
		// The table must hold focus for its key listener to receive Enter, Escape and digits.
		fastList.requestFocusInWindow();
		content.add(scrollPanel, BorderLayout.CENTER);
		
		// getLocationOnScreen throws IllegalComponentStateException unless the main frame is
		// showing.
		Point location = MainFrame.getMainFrame().getLocationOnScreen();
		Dimension frameSize = MainFrame.getMainFrame().getSize();
		setSize(335, frameSize.height);
		
		Point componentLocation = new Point();
		componentLocation.x = location.x;
		componentLocation.y = location.y;
		setLocation(componentLocation);
		// Must stay last: the modal dialog blocks here, so any later statement would run only
		// after it closes.
		setVisible(true);
		
	}

	public void dispose(Show show) {
		// The show is handed over before closing, while the dialog is still modal.
		showList.selectShow(show);
		dispose();
	}

}
