/*
 * An applet paints its clip area red at 40% opacity over what lies beneath. It then restores the
 * original composite, so the black text is drawn fully opaque.
 */
package com.dx.ebillett.test;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class TestApplet extends Applet{

	@Override
	public void paint(Graphics g) {
		Graphics2D gfx = (Graphics2D)g;
		Composite orig = gfx.getComposite();
		gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
		g.setColor(Color.red);
		Rectangle clip = g.getClipBounds();
		g.fillRect(0,0,clip.width,clip.height);
		gfx.setComposite(orig);
		g.setColor(Color.black);
		// The y of 10 is the text baseline, so most of the glyphs sit above it near the top edge.
		g.drawString("Hello world", 10, 10);
	}

	
}
