/*
 * Paints a panel filled with its background colour and an image centred on it at 15 percent
 * opacity.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BackgroundPanel extends JPanel {

	private  static final AlphaComposite INSTANCE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f);
	
	private ImageIcon image;
	
	public BackgroundPanel() {
		image = ImageLoader.loadImageIcon("dx", "background.png"); 
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Rectangle bounds = getBounds();

		Color origColor = g.getColor();
		g.setColor(getBackground());
		g.fillRect(0, 0, bounds.width, bounds.height);
		g.setColor(origColor);
		
		Graphics2D graphics2D = (Graphics2D)g;
		Composite orig = graphics2D.getComposite();
		
		graphics2D.setComposite(INSTANCE);
		
		int height = image.getIconHeight();
		int width  = image.getIconWidth();
		
		// Centring offsets: for a 400x300 panel and a 100x50 image, x = 150 and y = 125. A larger
		// image gets negative offsets and is clipped on all sides.
		int x = (bounds.width - width) / 2;
		int y = (bounds.height - height) / 2;
		
		image.paintIcon(this, g, x, y);
		
		// The caller passes this Graphics object on to later painting, so without restoring the
		// composite, later drawing on it would stay at 15 percent.
		graphics2D.setComposite(orig);
	}

	public static void main(String[] args) {
		GuiUtil.createFrame(new BackgroundPanel(), 400, 300);
	}
}
