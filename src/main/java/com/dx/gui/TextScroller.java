/*
 * Swing component that scrolls queued texts from right to left, one character at a time, like a
 * ticker. A Swing Timer calls actionPerformed every 5 ms, which converts the elapsed time into
 * pixels at pxPrSec. Once the accumulated offset exceeds the current character's width, it draws
 * the next character near the right edge of an offscreen image, then shifts the whole image left.
 * paint creates that image lazily and only copies it to the screen, and a resize discards it. Each
 * added text is followed by a spacer entry, and getText cycles through the entries in order.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.Timer;

public class TextScroller extends JComponent implements ActionListener {
	/**
	 * Fires on the event dispatch thread every 5 ms; actual movement is gated by elapsed time, not
	 * by tick count.
	 */
	private Timer timer = new Timer(5, this);
	private BufferedImage image;
	/**
	 * Pixels scrolled since the last character was drawn.
	 */
	private int offset = 0;
	private double pxPrSec = 100;
	private long lastUpdate;
	private Random random = new Random();
	private ArrayList<TextEntry> texts = new ArrayList<TextEntry>();
	private boolean antialising = true;
	private int index = 0;
	/**
	 * Per-character width plus 2 pixels for the current font; setFont empties it.
	 */
	private HashMap<Character, Integer> widths = new HashMap<Character, Integer>();

	public TextScroller() {
		setFont(new Font("Areal", Font.BOLD, 45));
		setForeground(Color.RED);

		lastUpdate = System.currentTimeMillis();
		timer.start();
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent componentEvent) {
				image = null;

			}
		});
		// paint only copies the offscreen image, which already acts as the buffer.
		setDoubleBuffered(false);
	}

	public boolean isAntialising() {
		return antialising;
	}

	public void setAntialising(boolean antialising) {
		this.antialising = antialising;
	}

	/**
	 * Once the current entry is exhausted, it is rewound and the next entry is taken, wrapping to
	 * 0; texts must hold at least one entry, or get throws IndexOutOfBoundsException.
	 */
	private TextEntry getText() {
		TextEntry textEntry = texts.get(index);
		if (!textEntry.hasMoreCharacters()) {
			textEntry.reset();
			index++;
			if (index >= texts.size()) {
				index = 0;
			}
			textEntry = texts.get(index);
		}
		return textEntry;
	}

	public void setPxPrSec(double pxPrSec) {
		this.pxPrSec = pxPrSec;
	}

	public void setFont(Font font) {
		super.setFont(font);
		widths.clear();
	}

	/**
	 * The spacer entry of spaces puts a blank gap between consecutive texts.
	 */
	public void add(String text) {
		texts.add(new TextEntry(text));
		texts.add(new TextEntry("             "));
	}

	/**
	 * With pxPrSec 100, ms is 10; 25 ms elapsed gives px 2.5, while 10 ms or less does nothing and
	 * leaves lastUpdate unchanged so time keeps accumulating.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		long now = System.currentTimeMillis();
		double diff = now - lastUpdate;
		double ms = 1000 / pxPrSec;
		double px = diff / ms;
		if (px > 1) {
			lastUpdate = now;
			repaint();

			TextEntry textEntry = getText();

			// Ticks before the first paint draw nothing.
			if (image != null) {
				Graphics graphics = image.getGraphics();
				char currentChar = textEntry.getCurrentChar();
				graphics.setFont(getFont());

				Integer charWidth = widths.get(currentChar);
				if (charWidth == null) {
					String s = new String(new char[] { currentChar });

					Rectangle2D bounds = graphics.getFontMetrics().getStringBounds(s, graphics);
					charWidth = bounds.getBounds().width + 2;
					widths.put(currentChar, charWidth);
				}
				int pos = charWidth;

				// The compound assignment truncates to int, e.g. offset 3 plus px 2.5 gives 5.
				offset += px;
				if (offset > pos) {
					offset = 0;
					if (textEntry.hasMoreCharacters()) {
						graphics.setFont(getFont());
						graphics.setColor(getForeground());
						if (antialising) {
							((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);
						}
						// x is the image width minus the character width, which lies in the
						// 40-pixel strip beyond the visible width for narrow characters; the
						// baseline is fixed at 40.
						graphics.drawString(new String(new char[] { textEntry.getNextChar() }),
								image.getWidth() - pos, 40);

						if (antialising) {
							((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_OFF);
						}

					}
				}

				// Shifts the whole image left by px truncated to int, e.g. 2.5 moves it 2 pixels.
				graphics.copyArea(0, 0, image.getWidth(), getHeight(), -(int) px, 0);

			}
		}
	}

	/**
	 * The image is 40 pixels wider than the component and filled with the background, so new
	 * characters start off-screen and scroll in.
	 */
	public void paint(Graphics graphics) {
		if (image == null) {
			int width = getWidth() + 40;
			image = new BufferedImage(width, getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics imageGraphics = image.getGraphics();
			imageGraphics.setColor(getBackground());
			imageGraphics.fillRect(0, 0, width, getHeight());
		}
		graphics.drawImage(image, 0, 0, this);

	}

	private class TextEntry {
		String text;
		int textIndex = 0;

		private TextEntry(String text) {
			this.text = text;
		}

		public boolean hasMoreCharacters() {
			return textIndex < text.length();
		}

		/**
		 * Clamped to the last character once exhausted, e.g. "AB" at index 2 gives 'B'.
		 */
		public char getCurrentChar() {
			return text.charAt(Math.min(textIndex, text.length() - 1));
		}

		public char getNextChar() {
			return text.charAt(textIndex++);
		}

		public void reset() {
			textIndex = 0;
		}
	}

	public static void main(String[] args) {
		TextScroller anim = new TextScroller();
		anim.add("AB");
		anim.add("cd");
		GuiUtil.createFrame(anim, 800, 200);
	}

}
