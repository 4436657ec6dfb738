package com.dx.efestival.accreditation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows a picture with a frame in the proportions of the card photo (5:6); the user drags the frame
 * and getImage returns the part inside it.
 */
public class ClipableImagePanel extends JComponent {
	/**
	 * Width over height of the frame: a 600 px high frame is 500 px wide.
	 */
	private static final double RATIO = 100.0 / 120.0;

	private BufferedImage image;
	/**
	 * The frame, in image pixels.
	 */
	private Rectangle clip;
	private Point dragStart;
	private Point clipStart;

	public ClipableImagePanel() {
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (clip != null) {
					dragStart = e.getPoint();
					clipStart = clip.getLocation();
				}
			}

			public void mouseDragged(MouseEvent e) {
				if (clip != null && dragStart != null) {
					double scale = getScale();
					// Screen movement is divided by the scale to get image pixels. At scale 0.5 a
					// 10 px drag moves the frame 20 px.
					int dx = (int) ((e.getX() - dragStart.x) / scale);
					int dy = (int) ((e.getY() - dragStart.y) / scale);
					// Clamped so the frame never leaves the image; getSubimage relies on this.
					clip.x = Math.max(0, Math.min(image.getWidth() - clip.width, clipStart.x + dx));
					clip.y = Math.max(0, Math.min(image.getHeight() - clip.height, clipStart.y + dy));
					repaint();
				}
			}

			public void mouseReleased(MouseEvent e) {
				dragStart = null;
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * Waits for the image to load and centres the largest frame that fits; null clears the panel.
	 */
	public void setImage(Image newImage) {
		if (newImage == null) {
			image = null;
			clip = null;
			repaint();
			return;
		}
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(newImage, 0);
		try {
			// Width and height are only known once loading finishes. On interrupt the flag is
			// restored and a size of -1 clears the panel below.
			tracker.waitForAll();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int w = newImage.getWidth(null);
		int h = newImage.getHeight(null);
		if (w <= 0 || h <= 0) {
			image = null;
			clip = null;
			repaint();
			return;
		}
		// Copied into a BufferedImage so getSubimage can cut the frame. TYPE_INT_RGB drops any
		// transparency.
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.drawImage(newImage, 0, 0, null);
		g.dispose();
		// Largest 5:6 frame that fits, centred. An 800x600 image gives 500x600 at x 150. A 400x600
		// image gives 400x480 at y 60.
		int clipHeight = h;
		int clipWidth = (int) (clipHeight * RATIO);
		if (clipWidth > w) {
			clipWidth = w;
			clipHeight = (int) (clipWidth / RATIO);
		}
		clip = new Rectangle((w - clipWidth) / 2, (h - clipHeight) / 2, clipWidth, clipHeight);
		repaint();
	}

	/**
	 * The part of the picture inside the frame, or null when there is no picture.
	 */
	public BufferedImage getImage() {
		if (image == null || clip == null) {
			return null;
		}
		// The subimage shares pixel data with the panel's image.
		return image.getSubimage(clip.x, clip.y, clip.width, clip.height);
	}

	private double getScale() {
		if (image == null) {
			return 1;
		}
		// Fits the whole image in the panel with its aspect kept, drawn from the top-left corner.
		return Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground() != null ? getBackground() : Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			double scale = getScale();
			Graphics2D gfx = (Graphics2D) g.create();
			gfx.scale(scale, scale);
			gfx.drawImage(image, 0, 0, null);
			gfx.setColor(Color.red);
			// Line width is divided by the scale so the frame stays 2 screen pixels wide.
			gfx.setStroke(new BasicStroke((float) (2 / scale)));
			gfx.drawRect(clip.x, clip.y, clip.width, clip.height);
			gfx.dispose();
		}
	}
}
