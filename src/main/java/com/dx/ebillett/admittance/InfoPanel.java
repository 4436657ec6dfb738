/*
 * Displays an HtmlEntry as read-only, transparent HTML over a translucent dark backdrop, starting
 * with a ready-to-scan message until setInfo() replaces it.
 */
package com.dx.ebillett.admittance;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;
import javax.swing.border.EmptyBorder;

public class InfoPanel extends JEditorPane {

	public InfoPanel() {
		setContentType("text/html");
		setEditable(false);
		setBorder(new EmptyBorder(3,3,3,3));
		// Not opaque, so the parent shows through the 25%-alpha black rectangle that paint()
		// draws.
		setOpaque(false);
		setForeground(Color.white);
		setInfo(new HtmlEntry("Klar til scanning", "<p>Programmet er klart til verifisering</p><p>Du kan scanne billetter med håndscanner eller taste billetid manuelt på tastaturet eller skjermen oppe til høyre</p>"));
	}

	public void setInfo(HtmlEntry entry) {
		setText(entry.getHtml());
	}
	
	public void paint(Graphics g) {
		Rectangle bounds = getBounds();
		Graphics2D gfx = ((Graphics2D) g);
		Composite origComposite = gfx.getComposite();
		gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
		gfx.setColor(Color.black);
		// Leaves one pixel unfilled at the top and at the bottom.
		gfx.fillRect(0, 1, bounds.width, getBounds().height-2);
		// The composite is restored before the text is drawn, so the text itself stays fully
		// opaque.
		gfx.setComposite(origComposite);
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paint(g);
		// Antialiasing is switched back off so the setting does not carry over to later painting
		// with the same Graphics.
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
