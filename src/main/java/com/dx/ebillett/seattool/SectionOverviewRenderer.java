package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SeatStatusFeeder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws a section overview at half scale, caching a scaled image of the seats and rebuilding it
 * whenever the model reports added, removed or changed seats.
 */
public class SectionOverviewRenderer extends JComponent implements SectionModelListener {
	private SectionModel model;
	private SeatRenderer renderer = new SeatRenderer();
	private Image renderImage;
	private Rectangle clip = new Rectangle();

	// kan pekes på en feeder som vet seat-status for de forskjelliger seter
	private SeatStatusFeeder feeder;

	/**
	 * Oppretter seat-renderer for et område, seats blir hentet fra modellen.
	 */
	public SectionOverviewRenderer(SectionModel model) {
		this.model = model;
		model.addSectionModelListener(this);
	}
	
	/**
	 * Bytter ut gjeldende seat-status feeder
	 */
	public void setFeeder(SeatStatusFeeder feeder) {
		this.feeder = feeder;
	}

	/**
	 * Paint this section
	 */
	public void paint(Graphics g, boolean selected) {
		// The image is built lazily on first paint and again after repaint(List) discards it.
		if (renderImage == null) {
			initPicture();
		}

		model.getSection();
		g.drawImage(renderImage, clip.x, clip.y, this);
		if (selected) {
			g.setColor(Color.black);
			g.drawRect(clip.x, clip.y, clip.width - 1, clip.height - 1);
		}
	}

	public void initPicture() {
		Rectangle bounds = model.getDrawingRectangle();
		// Clip is half the model coordinates and size; a 200x100 drawing rectangle at section
		// position (40,60) gives a 100x50 clip at (20,30).
		clip.setBounds(model.getSection().getX() / 2, model.getSection().getY() / 2, bounds.width / 2, bounds.height / 2);
		BufferedImage tmp = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		doPaint(tmp.getGraphics());
		@SuppressWarnings("hiding") final Image tmpImage;
		tmpImage = tmp.getScaledInstance(clip.width, clip.height, Image.SCALE_SMOOTH);
		// The cached image is read during painting, so it is only swapped on the event dispatch
		// thread; from other threads the swap is queued.
		if (SwingUtilities.isEventDispatchThread()) {
			renderImage = tmpImage;
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					renderImage = tmpImage;
				}
			});
		}
	}

	public Rectangle getClip() {
		return clip;
	}

	/**
	 * Paints the section
	 * 
	 * @param g
	 *            the Graphics object to use for painting
	 */
	private void doPaint(Graphics g) {
		Graphics2D gfx = (Graphics2D) g;
		Rectangle bounds = model.getDrawingRectangle();
		Color orig = gfx.getColor();
		// Shifts drawing so the drawing rectangle's top-left lands at (0,0) in the image; it is
		// shifted back afterwards so the caller's Graphics keeps its state.
		gfx.translate(bounds.x * -1, bounds.y * -1);
		gfx.setColor(Color.white);
		gfx.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setColor(Color.black);
		List<Seat> toRepaint = model.getSeats();
		for (int j = 0; j < toRepaint.size(); j++) {
			Seat seat = toRepaint.get(j);
			renderer.paint(gfx, seat, getStatus(seat));
		}
		gfx.translate(bounds.x, bounds.y);
		gfx.setColor(orig);
	}

	/**
	 * Utleder status for seat med gjeldende konfigurasjon av
	 * seat-status-feeder.
	 * 
	 * @param seat seat
	 * @return status for seat med gjeldende seat-status-feeder
	 */
	private SeatStatus getStatus(Seat seat) {
		if (feeder != null) {
			return feeder.getSeatStatus(seat);
		}
		// Without a feeder every seat is drawn as available.
		return SeatStatus.AVAILABLE;
	}

	@Override
	public void seatsAdded(SeatEvent event) {
		initPicture();
	}

	@Override
	public void seatsRemoved(SeatEvent event) {
		initPicture();
	}

	@Override
	public void seatsChanged(SeatEvent event) {
		initPicture();
	}

	public SectionModel getModel() {
		return model;
	}

	/**
	 * Flytt section og oppdater klippet
	 * 
	 * @param offsetX endring i x
	 * @param offsetY endring i y
	 */
	public void updateLocation(int offsetX, int offsetY) {
		Section section = getModel().getSection();
		section.updateLocation(offsetX, offsetY);
		// Only the position moves; the size stays the same and the image is not rebuilt.
		clip.setBounds(section.getX() / 2, section.getY() / 2, clip.width, clip.height);
	}

	/**
	 * Forkaster bildet og tegner hele seksjonen på nytt.
	 * 
	 * @param seats liste over seats (brukes ikke)
	 */
	public void repaint(List<Seat> seats) {
		// Dropping the image forces paint to rebuild it from the model; the seat list argument is
		// ignored.
		renderImage = null;
		repaint();
	}
}
