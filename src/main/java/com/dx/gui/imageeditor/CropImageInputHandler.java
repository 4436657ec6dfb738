/*
 * Crop tool: a left-button drag stretches a Lasso rectangle in panel coordinates. The preview
 * outlines that rectangle and greys the area around it, and a right click completes the handler so
 * processImage cuts the rectangle out as a subimage. Both the preview and the crop shift the
 * rectangle by the offset ImageEditorPanel uses to center the image, which turns panel coordinates
 * into image coordinates.
 */
package com.dx.gui.imageeditor;

import com.dx.common.Lasso;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class CropImageInputHandler extends InputHandler {
	private Lasso		lasso;
	private Point		point = new Point (0, 0);


	public CropImageInputHandler (ImageEditorPanel editorPanel) {
		super (editorPanel);
	}

	public BufferedImage createPreviewImage (BufferedImage image) {
		if (lasso != null) {
			// copy gives a blank image of the same size, so the source is drawn into it before the
			// overlay is added.
			BufferedImage img = copy (image);
			Graphics2D g = (Graphics2D) img.getGraphics ();

			g.drawImage (image, 0, 0, this);

			int height = image.getHeight ();
			int width = image.getWidth ();
			Rectangle dim = new Rectangle (lasso.getLasso ());
			// Same centering offset as the panel's paintComponent. Example: a panel 800 wide and
			// an image 600 wide give x = 100, so a lasso edge at panel x 150 lands at image x 50.
			int x = (editor.getSize ().width - width) / 2;
			int y = (editor.getSize ().height - height) / 2;

			dim.setLocation (dim.x - x, dim.y - y);

			g.setColor (Color.black);
			g.drawRect (dim.x, dim.y, dim.width, dim.height);

			Composite composite = g.getComposite ();
			// Light grey at 40 percent opacity over the area outside the selection; the previous
			// composite is restored afterwards.
			g.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.4F));
			g.setColor (Color.lightGray);
			g.fillRect (0, 0, dim.x, height);
			g.fillRect (dim.x + dim.width, 0, width - (dim.x - dim.width), height);
			g.fillRect (dim.x, 0, dim.width, dim.y);
			g.fillRect (dim.x, dim.y + dim.height, dim.width, height - dim.y - dim.height);
			g.setComposite (composite);

			return img;
		}
		return image;
	}

	public String getDescription () {
		return "Beskj\u00e6r";
	}

	public String getHelpDescription () {
		return "Velg omr\u00e5de, trykk p\u00e5 h\u00f8yre museknapp for \u00e5 beskj\u00e6re";
	}

	public void init (BufferedImage image) {
	}

	public void mousePressed (MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton (e)) {
			point.setLocation (e.getPoint ());
			lasso = null;
		}
	}

	public void mouseDragged (MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton (e)) {
			if (lasso != null) {
				lasso.update (e.getX (), e.getY ());
				editor.repaint ();
			} else {
				// The first drag after a press only creates the lasso at the press point; later
				// drags and the release stretch it.
				lasso = new Lasso (point.x, point.y);
			}
		}
	}

	public void mouseReleased (MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton (e) && lasso != null) {
			lasso.update (e.getX (), e.getY ());
			editor.repaint ();
		}
	}

	public BufferedImage processImage (BufferedImage image) {
		Rectangle dim = new Rectangle (lasso.getLasso ());
		int height = image.getHeight ();
		int width = image.getWidth ();
		int x = (editor.getSize ().width - width) / 2;
		int y = (editor.getSize ().height - height) / 2;

		dim.setLocation (dim.x - x, dim.y - y);
		return image.getSubimage (dim.x, dim.y, dim.width, dim.height);
	}

	public void mouseClicked (MouseEvent e) {
		if (SwingUtilities.isRightMouseButton (e) && lasso != null) {
			// completeInputHandler calls processImage, which reads the lasso, so the lasso is
			// cleared only afterwards.
			editor.completeInputHandler ();
			lasso = null;
		} else if (SwingUtilities.isLeftMouseButton (e)) {
			lasso = null;
			editor.repaint ();
		}
	}
}
