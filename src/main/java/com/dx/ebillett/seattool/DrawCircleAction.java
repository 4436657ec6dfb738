/*
 * Draws an oval outline that fits the handler's bounds. The shape can go onto a caller's graphics
 * at an offset, or into a separate transparent image.
 */
package com.dx.ebillett.seattool;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Represents a circle object
 */
public class DrawCircleAction extends DrawHandler {
	
	public DrawCircleAction() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.dx.ebillett.seattool.DrawHandler#getImage()
	 */
	public Image getImage() {
		// An image is made only when both sides are positive; drawOval covers one extra pixel each
		// way, so 40x20 bounds need a 41x21 image.
		if (rect.width > 0 && rect.height > 0) {
			BufferedImage image = new BufferedImage(rect.width + 1, rect.height + 1, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)image.getGraphics();
			drawImage(g,0,0);
			return image;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dx.ebillett.seattool.DrawHandler#drawImage()
	 */
	public void drawImage(Graphics2D g,int x,int y) {
		// Antialiasing is switched off again after the oval so later drawing on a shared graphics
		// object stays unsmoothed.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(foreground);
		g.drawOval(x,y,rect.width,rect.height);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
