/*
 * Image observer that keeps asking for updates until an image has fully loaded, returning false
 * once the ALLBITS flag is set.
 */
package com.dx.gui;

import java.awt.Image;
import java.awt.image.ImageObserver;

public class DefaultImageObserver implements ImageObserver {
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
                               int width, int height) {
		return (infoflags & ALLBITS) != ALLBITS;
	}

}
