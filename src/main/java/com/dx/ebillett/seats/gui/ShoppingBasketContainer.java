/*
 * Lays out the basket area: a header on top, the basket component in a borderless scroll pane in
 * the centre, and the summary along the bottom. The viewport and the panel both use the theme's
 * table background, so the whole area shows one colour. As a focus listener it darkens that
 * background when focus arrives and restores it when focus leaves. The constructor does not
 * register the listener, so that happens only if another component adds it.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.Theme;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class ShoppingBasketContainer extends JPanel implements FocusListener {

	public ShoppingBasketContainer(ShoppingBasketGUI basketGUI, ShoppingBasketSummary summary) {
		super(new BorderLayout());
		
		add(new EHeader("Handlekurv"), BorderLayout.NORTH);

		JScrollPane panel = new JScrollPane(basketGUI);
		// An opaque viewport paints its own background, so space below a short basket list gets
		// the table colour too.
		panel.getViewport().setOpaque(true);
		panel.getViewport().setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(panel, BorderLayout.CENTER);
		add(summary, BorderLayout.SOUTH);
		
		setOpaque(true);
		setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
	}

	public void focusGained(FocusEvent e) {
		setBackground(GuiUtil.darker(Theme.getInstance().getColor("TABLE_BACKGROUND")));
		repaint();
	}

	public void focusLost(FocusEvent e) {
		setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		repaint();
	}

}
