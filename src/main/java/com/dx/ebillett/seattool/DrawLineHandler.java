package com.dx.ebillett.seattool;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Represents a line object
 */
public class DrawLineHandler extends DrawHandler {

	public DrawLineHandler() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dx.ebillett.seattool.DrawHandler#getImage()
	 */
	public Image getImage() {
		// A line needs only one non-zero extent, unlike rectangles and circles, so horizontal and
		// vertical lines still produce an image.
		if (rect.height > 0 || rect.width > 0) {
			// Calculate required image size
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
	public void drawImage(Graphics2D g, int x, int y) {
		g
				.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(foreground);
		// Drawn from the corner of the bounds where the drag started to the opposite one: a drag
		// from bottom-left to top-right, or back, gives the rising diagonal.
		if (start == null || (start.x == rect.x) == (start.y == rect.y)) {
			g.drawLine(x, y, rect.width + x, rect.height + y);
		} else {
			g.drawLine(x, rect.height + y, rect.width + x, y);
		}
		g
				.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
