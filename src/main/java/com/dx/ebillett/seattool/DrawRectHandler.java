/*
 * Draws an unfilled rectangle in the foreground color. It draws either onto a caller's graphics at
 * an offset or into a new image sized to the bounds.
 */
package com.dx.ebillett.seattool;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Represents a rectangle object
 */
public class DrawRectHandler extends DrawHandler {

	public DrawRectHandler() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dx.ebillett.seattool.DrawHandler#getImage()
	 */
	public Image getImage() {
		// Returns null when either side is zero; drawRect spans width+1 by height+1 pixels, so
		// 10x5 bounds need an 11x6 image.
		if (rect.width > 0 && rect.height > 0) {
			// Calculate required image size
			BufferedImage image = new BufferedImage(rect.width + 1, rect.height + 1, BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.getGraphics();
			drawImage((Graphics2D)g,0,0);
			return image;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dx.ebillett.seattool.DrawHandler#drawImage()
	 */
	public void drawImage(Graphics2D g,int x,int y) {
		g.setColor(foreground);
		g.drawRect(x,y,rect.width,rect.height);
	}
}
