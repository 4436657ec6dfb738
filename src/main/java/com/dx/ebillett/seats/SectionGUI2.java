/*
 * A Swing component that draws the seats of a show's hall and lets the user pick seats with a
 * mouse lasso. Painting goes to a cached off-screen image, which is rebuilt in full when it has
 * been cleared or, when seats are queued in toRepaint, only those seats are redrawn onto it. Mouse
 * presses, drags and releases build a local selection, which is drawn as under sale and, unless
 * Ctrl was held at the press, is handed to the shopping basket on release. Basket and model
 * listener callbacks queue changed seats for redraw. The translate and scale helpers turn seat
 * coordinates into screen points and read the bounds stored by paint, so hit tests depend on at
 * least one paint having run.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Lasso;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.SalModelListener;
import com.dx.ebillett.seats.gui.ShowList;
import com.dx.ebillett.seats.gui.ThickBorder;
import com.dx.ebillett.seattool.ImageEntry;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class SectionGUI2 extends JComponent  implements ComponentListener, ShoppingBasketListener, SalModelListener, MouseListener, MouseMotionListener {
	/**
	 * Draws a single seat for a given status, onto the cached image.
	 */
	private SeatRenderer renderer = new SeatRenderer();
	/**
	 * Cached rendering of every section; null means the next paint must rebuild it completely.
	 */
	private Image rendererImage;
	private double scale = 1.0d;
	/**
	 * Instance used for section sizes and the set of sections drawn, while status and current
	 * section go through the SalModel singleton.
	 */
	private SalModel model = new SalModel();
	private SalVersjon currentSal;
	/**
	 * Seats whose look changed and must be redrawn onto the cached image on the next paint; paint
	 * clears it after redrawing.
	 */
	private ArrayList<Seat> toRepaint = new ArrayList<Seat>();
	private Show currentShow;
	private Section currentSection;
	private boolean zoomed = false;
	/**
	 * Seats inside the current lasso; getStatus reports them as UNDER_SALE so the lasso shows a
	 * preview before the basket is updated.
	 */
	private ArrayList<Seat> locallySelected = new ArrayList<Seat>();
	private Lasso lasso;
	private ShowSeatLogAction showLogAction;
	/**
	 * Set at mouse press: true unless Ctrl was held, which also limits the lasso to AVAILABLE
	 * seats.
	 */
	private boolean addToShoppingBasket;
	private JPopupMenu toolTipPopup = new JPopupMenu();
	/**
	 * Component bounds captured at the start of paint and read by translate and getScale.
	 */
	private Rectangle bounds;
	/**
	 * Scratch lists reused by findSeatsWithinLasso to compute which seats entered or left the
	 * selection.
	 */
	private ArrayList<Seat> added = new ArrayList<Seat>();
	private ArrayList<Seat> removed = new ArrayList<Seat>();
	private ArrayList<Seat> newSelection = new ArrayList<Seat>();

	public SectionGUI2(ShowList showList) {

		// Registers with the shared basket and model so their change events queue seats for redraw
		// here.
		this.addComponentListener(this);
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		SalModel.getInstance().addModelListener(this);
		this.setBorder(new ThickBorder());
		// Registration makes Swing ask getToolTipText for the seat under the pointer.
		ToolTipManager.sharedInstance().registerComponent(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		// Each navigation or zoom action is loaded through GenericAction and pointed at this
		// component, so its handlers call back into selectNextSection, zoom and the like.
		NextSectionAction nextSectionAction = GenericAction.loadAction(NextSectionAction.class);
		nextSectionAction.setSectionGUI(this);

		PreviousSectionAction previousAction = GenericAction.loadAction(PreviousSectionAction.class);
		previousAction.setSectionGUI(this);
		
		ZoomAction zoomAction = GenericAction.loadAction(ZoomAction.class);
		zoomAction.setSectionGUI(this);
		
		MoveNextSectionAction moveNextSection = GenericAction.loadAction(MoveNextSectionAction.class);
		moveNextSection.setShowList(showList);
		moveNextSection.setSectionGUI(this);
		
		MovePreviousSectionAction movePreviousSection = GenericAction.loadAction(MovePreviousSectionAction.class);
		movePreviousSection.setShowList(showList);
		movePreviousSection.setSectionGUI(this);
		
		// The label at index 0 is fetched and updated by mouseDragged to show the selection
		// description.
		toolTipPopup.add(new JLabel());
	}

	/**
	 * Joins the section model's descriptions of the lasso selection with ", " and appends the seat
	 * count; for two descriptions "A" and "B" covering 3 seats the result is "A, B - 3".
	 */
	public String getSelectionDescription() {
		List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(locallySelected, true);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < descriptions.size(); i++) {
			String description = descriptions.get(i);
			buf.append(description);
			if (i < descriptions.size() - 1) {
				buf.append(", ");
			}
		}
		buf.append(String.format(" - %d", locallySelected.size()));
		return buf.toString();
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		Seat seat = findSeat(event.getX(), event.getY());
		if (seat != null) {
			SeatGroup group = SectionInternalModel.getInstance().getSeatGroup(seat);
			StringBuffer desc = new StringBuffer();
			if (hasMultipleSections()) {
				Section section = SectionInternalModel.getInstance().getSection(seat);
				if (section != null) {
					desc.append(section.getDescription()).append(", ");
				}
			}
			if (group != null) {
				desc.append(group.getName()).append(" ");
			}
			desc.append(seat.getSeatDescription());
			return desc.toString() + String.format("(%d)", seat.getId());
		}
		return null;
	}

	/**
	 * Maps a seat-relative box to screen pixels with the same fit and centring that paint uses.
	 * Example: bounds 800x600 and total size 380x280 give scale 2 and a centring offset of 20 on
	 * both axes; a 10x10 seat at (5,5) in a section at (10,0) lands at x = 10*2 + 20 + 5*2 = 50, y
	 * = 0 + 20 + 10 = 30, size 20x20.
	 */
	private Rect translate(Section section, int x, int y, int width, int height) {
		// When zoomed only the current section is drawn, so the section's own offset is dropped.
		int startX = zoomed ? 0 : section.getX();
		int startY = zoomed ? 0 : section.getY();
		int totalWidth = 0;
		int totalHeight = 0;

		if (zoomed) {
			Dimension size = model.getSize(currentSection);
			totalWidth = size.width;
			totalHeight = size.height;
		} else {
			// Overall size is the furthest right and bottom edge of all sections of the hall.
			List<Section> sections = SectionInternalModel.getInstance().getSections(currentSal);
			for (int i = 0; i < sections.size(); i++) {
				Section section1 = sections.get(i);

				Dimension dimension = model.getSize(section1);
				if (section1.getY() + dimension.height > totalHeight) {
					totalHeight = section1.getY() + dimension.height;
				}
				if (section1.getX() + dimension.width > totalWidth) {
					totalWidth = section1.getX() + dimension.width;
				}
			}
		}

		double scale = getScale(totalWidth, totalHeight);

		if (!zoomed) {
			startX = (int) (startX * scale);
			startY = (int) (startY * scale);
		}
		
		// Compound assignment narrows the double centring offset back to int, so fractional pixels
		// are dropped here but kept in the final Rect.
		startX += (bounds.width - totalWidth * scale) / 2;
		startY += (bounds.height - totalHeight * scale) / 2;
		
		return new Rect(startX + x * scale, startY + y * scale, width * scale, height * scale);
	}

	/**
	 * Chooses the smaller of the width and height fit ratios so the whole area fits, leaving 20
	 * units of margin and never enlarging beyond 3x. Example: width 100 in an 800 pixel wide
	 * component gives 800/120 = 6.67, capped to 3; a zero size gives a ratio of 1.
	 */
	private double getScale(int width, int height) {
		double resizeWidth = width == 0 ? 1.0d : (double) bounds.width / (double) (width + 20);
		double resizeHeight = height == 0 ? 1.0d : (double) bounds.height / (double) (height + 20);

		double scale;
		if (resizeHeight < resizeWidth) {
			scale = resizeHeight;
		} else {
			scale = resizeWidth;
		}
		
		return Math.min(scale, 3);
	}

	private double getScale() {
		// Before the first paint there are no bounds, so no scaling is applied.
		if (bounds == null) {
			return 1.0d;
		}
		
		int totalWidth = 0;
		int totalHeight = 0;
		
		if (zoomed) {
			Dimension size = model.getSize(currentSection);
			totalWidth = size.width;
			totalHeight = size.height;
		} else {
			List<Section> sections = SectionInternalModel.getInstance().getSections(currentSal);
			for (int i = 0; i < sections.size(); i++) {
				Section section = sections.get(i);

				Dimension dimension = model.getSize(section);
				if (section.getY() + dimension.height > totalHeight) {
					totalHeight = section.getY() + dimension.height;
				}
				if (section.getX() + dimension.width > totalWidth) {
					totalWidth = section.getX() + dimension.width;
				}
			}
		}

		return getScale(totalWidth, totalHeight);
	}

	/**
	 * Returns the first seat, in list order, whose scaled 10x10 box strictly contains the point;
	 * points exactly on a seat edge miss. When zoomed only the current section's seats are
	 * searched.
	 */
	private Seat findSeat(int x, int y) {
		// Check each seat's translated on-screen bounds against the point
		SectionInternalModel internalModel = SectionInternalModel.getInstance();
		List<Seat> seats;
		if (zoomed) {
			seats = SectionInternalModel.getInstance().getSeats(currentSection);
		} else {
			seats = SectionInternalModel.getInstance().getSeats(currentSal);
		}

		for (int i = 0; i < seats.size(); i++) {
			Seat seat = seats.get(i);
			Section section = internalModel.getSection(seat);
			Rect rect = translate(section, seat.getX(), seat.getY(), 10, 10);

			double seatX = rect.x;
			double seatY = rect.y;
			double width = rect.width;
			double height = rect.height;

			if (x > seatX && x < seatX + width && y > seatY && y < seatY + height) {
				return seat;
			}
		}
		return null;
	}

	public void select(Show show) {
		// Work is skipped when the same show is selected again; a different show clears the cached
		// image and makes the first section of its hall current.
		if (currentShow == null || (currentShow != null && !currentShow.equals(show))) {
			rendererImage = null;
			if (show != null) {
				currentSal = SalCache.getInstance().getSalVersjon(show);
				
				model.select(show, currentSal);
				
				List<Section> sections = SectionInternalModel.getInstance().getSections(currentSal);
				if (sections != null && sections.size() > 0) {
					currentSection = sections.get(0);
					SalModel.getInstance().setCurrentSection(currentSection);
				}
			}
			// Assigned even when the show is null, which makes paint take the blank branch.
			currentShow = show;
			repaint();
		}
	}

	private boolean hasMultipleSections() {
		Set<Section> sections = model.getSections();
		return sections != null && sections.size() > 1;
	}

	@Override
	public void paint(Graphics g) {
		bounds = getBounds();
		if (currentShow != null && currentShow.hasSeats()) {
			int width = 0;
			int height = 0;

			g.setColor(Color.white);
			g.fillRect(0, 0, bounds.width, bounds.height);

			double translateX = 0;
			double translateY = 0;

			Set<Section> keys = model.getSections();
			// Calculate the size of the entire seating area
			{
				Iterator<Section> iterator = keys.iterator();
				// Zoomed mode shifts the current section to the origin so only it fills the
				// canvas.
				if (zoomed) {
					if (currentSection != null) {
						Dimension dimension = model.getSize(currentSection);
						width = dimension.width;
						height = dimension.height;
						translateX = currentSection.getX() * -1;
						translateY = currentSection.getY() * -1;
					}
				} else {
					translateX = 0;
					translateY = 0;
					
					int i = 0;
					while (iterator.hasNext()) {
						Section section = iterator.next();

						Dimension dimension = model.getSize(section);
						if (section.getY() + dimension.height > height) {
							height = section.getY() + dimension.height;
						}
						if (section.getX() + dimension.width > width) {
							width = section.getX() + dimension.width;
						}
						i++;
					}
				}
			}

			double resizeWidth = width == 0 ? 1.0d : (double) bounds.width / (double) (width + 20);
			double resizeHeight = height == 0 ? 1.0d : (double) bounds.height / (double) (height + 20);

			// The scale is recomputed only when the cache will be drawn into; otherwise the
			// previous scale and a cached image are reused as is.
			if (rendererImage == null || toRepaint.size() > 0) {
				
				// Always resize the entire canvas to the size of the window.
				if (resizeHeight < resizeWidth) {
					scale = resizeHeight;
				} else {
					scale = resizeWidth;
				}
				scale = Math.min(scale, 3);
				
				// The section shift is in seat units, so it is scaled before the centring offset
				// is added.
				translateX *= scale;
				translateY *= scale;
			}

			if (rendererImage == null) {
				rendererImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D gfx = (Graphics2D) rendererImage.getGraphics();

				AffineTransform transform = new AffineTransform();

				translateX += (bounds.width - width * scale) / 2;
				translateY += (bounds.height - height * scale) / 2;
				
				transform.translate(translateX, translateY);
				transform.scale(scale, scale);
				gfx.setTransform(transform);

				Iterator<Section> iterator = keys.iterator();
				
				// With several sections, the current one gets a light background and grey outline
				// drawn first so seats paint on top of it.
				if (hasMultipleSections()) {
					Dimension sectionSize = SalModel.getInstance().getSize(currentSection);
					gfx.setColor(Util.parseColor("F9F9F9"));
					gfx.fillRect(currentSection.getX(), currentSection.getY(), sectionSize.width, sectionSize.height);
					gfx.setColor(Color.lightGray);
					gfx.drawRect(currentSection.getX(), currentSection.getY(), sectionSize.width, sectionSize.height);
				}

				// The graphics origin is moved to each section and restored afterwards, because
				// seat and image coordinates are relative to their section.
				while (iterator.hasNext()) {
					Section section = iterator.next();
					List<Seat> seats = SectionInternalModel.getInstance().getSeats(section);

					// Move to the origin of this section
					gfx.translate(section.getX(), section.getY());

					// Draw any images
					List<ImageEntry> images = SectionInternalModel.getInstance().getImages(section);
					for (int i = 0; i < images.size(); i++) {
						ImageEntry entry = images.get(i);
						entry.drawImage(gfx, entry.getX(), entry.getY());
					}

					// Draw the seats of this section, skipping removed ones
					for (int j = 0; j < seats.size(); j++) {
						Seat seat = seats.get(j);
						SeatStatus status = getStatus(seat);
						if (status != SeatStatus.REMOVED) {
							renderer.paint(gfx, seat, status);
						}
					}

					// Back to normal
					gfx.translate(-section.getX(), -section.getY());
				}
			} else if (toRepaint.size() > 0) {

				// Redraws only queued seats on top of the existing image, using the same transform
				// as a full rebuild so they land at the same spots.
				Graphics2D gfx = (Graphics2D) rendererImage.getGraphics();

				AffineTransform transform = new AffineTransform();
				
				translateX += (bounds.width - width * scale) / 2;
				translateY += (bounds.height - height * scale) / 2;
				
				transform.translate(translateX, translateY);
				transform.scale(scale, scale);
				gfx.setTransform(transform);

				for (int i = 0; i < toRepaint.size(); i++) {
					Seat seat = toRepaint.get(i);
					if (seat != null) {
						SeatStatus status = getStatus(seat);
						if (status != SeatStatus.REMOVED) {
							Section section = SectionInternalModel.getInstance().getSection(seat);
							
							if (seat.getId() == 970) {
								Logger.log(Logger.LogType.DEBUG, String.format("painting seat at %fx%f\n", translateX + (section.getX() * scale) + (seat.getX()), translateY + (section.getY() * scale) + (seat.getY())));
							}
							
							gfx.translate(section.getX(), section.getY());
							renderer.paint(gfx, seat, status);
							gfx.translate(-section.getX(), -section.getY());
						}
					}
				}

				// Remove seats from repaint (the cached image is now up to date)
				toRepaint.clear();
			}

			// Drop rendered image into gui
			g.drawImage(rendererImage, 0, 0, this);

			// Check if there's a lasso to draw (this is NOT cached, it's a mouse
			// operation)
			if (lasso != null) {
				Color orig = g.getColor();
				g.setColor(Color.black);
				Rectangle dimension = lasso.getLasso();
				g.drawRect(dimension.x, dimension.y, dimension.width, dimension.height);
				g.setColor(orig);
			}

			// Draw the border
			paintBorder(g);
		} else {
			g.setColor(Color.white);
			g.fillRect(0, 0, bounds.width, bounds.height);

			super.paint(g);
		}
	}

	/**
	 * The local lasso selection overrides the model's status so selected seats look under sale
	 * before the basket knows about them.
	 */
	private SeatStatus getStatus(Seat seat) {
		if (locallySelected.contains(seat)) {
			return SeatStatus.UNDER_SALE;
		}
		return SalModel.getInstance().getStatus(currentShow, seat);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Force a repaint next time the paint method is called
		rendererImage = null;
		repaint();
	}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentShown(ComponentEvent e) {}

	@Override
	public void componentHidden(ComponentEvent e) {}

	@Override
	public void shoppingBasketChanged(Show show, List<Seat> seats) {
		if (currentShow != null && currentShow.equals(show)) {
			toRepaint.addAll(seats);
		}
		if (locallySelected.size() > 0) {
			toRepaint.addAll(locallySelected);
			locallySelected.clear();
		}
		if (toRepaint.size() > 0) {
			repaint();
		}
	}

	/**
	 * Zooming and section stepping only act when the hall has more than one section.
	 */
	public void zoomIn() {
		if (hasMultipleSections()) {
			zoomed = true;
			rendererImage = null;
			repaint();
		}
	}

	public void zoomOut() {
		if (hasMultipleSections()) {
			zoomed = false;
			rendererImage = null;
			repaint();
		}
	}

	@Override
	public void seatsChanged(Show show, List<Seat> seats) {
		if (currentShow != null && currentShow.equals(show)) {
			toRepaint.addAll(seats);
			repaint();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			ArrayList<Seat> seats = null;
			if (locallySelected.size() > 0) {
				seats = new ArrayList<Seat>(locallySelected);
			} else {
				Seat seat = findSeat(e.getX(), e.getY());
				if (seat != null) {
					seats = new ArrayList<Seat>(Arrays.asList(new Seat[] {seat}));
				}
			}

			if (seats != null) {
				JPopupMenu popupMenu = new JPopupMenu();

				// One log action is created lazily and reused, with its seat list replaced on
				// every click.
				if (showLogAction == null) {
					showLogAction = new ShowSeatLogAction();
				}
				showLogAction.setSeats(seats);
				popupMenu.add(showLogAction);

				popupMenu.show(this, e.getX(), e.getY());
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A new left press drops the previous selection and queues its seats so they are drawn
		// without the under sale look again.
		if (locallySelected.size() > 0 && SwingUtilities.isLeftMouseButton(e)) {
			toRepaint.addAll(locallySelected);
			locallySelected.clear();
			repaint();
		}
		
		// Ctrl at press time decides the mode for the whole drag: without it the selection goes to
		// the basket on release.
		addToShoppingBasket = !e.isControlDown();
		lasso = new Lasso(e.getX(), e.getY());
		repaint();
	}

	private String listIds(ArrayList<Seat> seats) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < seats.size(); i++) {
			Seat seat = seats.get(i);
			buffer.append(seat.getId());
			if (i < seats.size() - 1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// In basket mode the selection is handed to the basket and cleared; with Ctrl held it
		// stays, so a following right click can open the log for it.
		if (SwingUtilities.isLeftMouseButton(e)) {
			System.out.println(listIds(locallySelected));
			if (addToShoppingBasket && locallySelected.size() > 0) {
				ShoppingBasket.getInstance().update(currentShow, locallySelected);
				locallySelected.clear();
			}
			if (toolTipPopup.isVisible()) {
				toolTipPopup.setVisible(false);
			}
			lasso = null;
			repaint();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (lasso != null) {
			lasso.update(e.getX(), e.getY());

			ArrayList<Seat> orig = new ArrayList<Seat>(locallySelected);
			findSeatsWithinLasso();
			if (locallySelected.size() > 0) {
				if (!locallySelected.equals(orig)) {
					String selectionDescription = getSelectionDescription();
					JLabel label = (JLabel) toolTipPopup.getComponent(0);
					label.setText(selectionDescription);
					if (!toolTipPopup.isVisible()) {
						toolTipPopup.show(this, lasso.getStart().x, lasso.getStart().y);
					} else {
						toolTipPopup.pack();
					}
				}
			} else {
				if (toolTipPopup.isVisible()) {
					toolTipPopup.setVisible(false);
				}
			}
			repaint();
		}
	}

	/**
	 * Rebuilds the selection from seats whose top-left screen corner lies strictly inside the
	 * lasso, then queues only the seats that entered or left it, so repaint patches the minimum.
	 * Example: old {a,b}, new {b,c} gives removed {a} and added {c}.
	 */
	private void findSeatsWithinLasso() {
		added.clear();
		removed.clear();
		newSelection.clear();

		SectionInternalModel internalModel = SectionInternalModel.getInstance();
		List<Seat> seats;
		if (zoomed) {
			seats = internalModel.getSeats(currentSection);
		} else {
			seats = internalModel.getSeats(currentSal);
		}
		for (int i = 0; i < seats.size(); i++) {
			Seat seat = seats.get(i);

			Section section;
			// When zoomed every searched seat belongs to the current section, so it is used
			// directly.
			if (zoomed) {
				section = currentSection;
			} else {
				section = internalModel.getSection(seat);
			}

			Rectangle lasso = new Rectangle(this.lasso.getLasso());

			Rect seatRect = translate(section, seat.getX(), seat.getY(), 10, 10);
			double seatX = seatRect.x;
			double seatY = seatRect.y;

			// In basket mode only AVAILABLE seats can be lassoed; with Ctrl any status can be
			// selected.
			if (!addToShoppingBasket || SalModel.getInstance().getStatus(currentShow, seat) == SeatStatus.AVAILABLE) {
				if (seatX > lasso.x && seatX < lasso.x + lasso.width && seatY > lasso.y && seatY < lasso.y + lasso.height) {
					newSelection.add(seat);
	
					if (seat.getId() == 970) {
						double scale = getScale();
						Logger.log(Logger.LogType.DEBUG, String.format("finding seat at %fx%f - %dx%d %dx%d (%fx%f)\n", seatX, seatY, lasso.x, lasso.y, lasso.width, lasso.height, section.getX() * scale, section.getY() * scale));
					}
				}
			}
		}

		// Both differences are computed before locallySelected is replaced, since they compare
		// against the old selection.
		removed.addAll(locallySelected);
		removed.removeAll(newSelection);
		
		added.addAll(newSelection);
		added.removeAll(locallySelected);

		locallySelected.clear();
		locallySelected.addAll(newSelection);

		toRepaint.addAll(added);
		toRepaint.addAll(removed);
	}

	@Override
	public void mouseMoved(MouseEvent e) {}
	
	/**
	 * Popup action that opens the seat log dialog on a new thread for the seats given last to
	 * setSeats; a DatabaseException from loading is shown as an error.
	 */
	private class ShowSeatLogAction extends GenericAction {
		private ArrayList<Seat> seats;

		public ShowSeatLogAction() {
			super("Vis setelogg", "Vis setelogg for valgt sete");
		}

		public void setSeats(ArrayList<Seat> seat) {
			this.seats = seat;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			new Thread(new Runnable() {
				public void run() {
					try {
						new LogDialog(seats).display();
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	/**
	 * Modal dialog centred over the main frame, holding a SeatLogPanel for the current show and
	 * the given seats.
	 */
	private class LogDialog extends JDialog {
		public LogDialog(ArrayList<Seat> seat) throws HeadlessException, DatabaseException {
			super(GuiUtil.getMainFrame(), "Setelogg", true);

			Container content = getContentPane();
			content.setLayout(new BorderLayout());
			content.add(new SeatLogPanel(currentShow, seat));
		}

		public void display() {
			this.setSize(640, 480);
			GuiUtil.center(this);
			setVisible(true);
		}
	}

	/**
	 * Steps to the next section in the SalModel singleton's order; setCurrentSection then clears
	 * the cache so the highlight moves.
	 */
	public void selectNextSection() {
		if (hasMultipleSections()) {
			setCurrentSection(SalModel.getInstance().getNextSection(currentSection));
		}
	}

	/**
	 * Updates both this component and the shared model, then forces a full rebuild because the
	 * highlighted section changes.
	 */
	public void setCurrentSection(Section section) {
		this.currentSection = section;
		SalModel.getInstance().setCurrentSection(currentSection);
		rendererImage = null;
		repaint();
	}

	public void selectPreviousSection() {
		if (hasMultipleSections()) {
			setCurrentSection(SalModel.getInstance().getPreviousSection(currentSection));
		}
	}

	/**
	 * Toggles between the whole hall and the current section; both directions do nothing with a
	 * single section.
	 */
	public void zoom() {
		if (zoomed) {
			zoomOut();
		} else {
			zoomIn();
		}
	}
	
	public Section getCurrentSection() {
		return currentSection;
	}
	
	/**
	 * Double precision screen box returned by translate, so scaled seat sizes keep their fractions
	 * for hit tests.
	 */
	private class Rect {
		double x, y, width, height;
		public Rect(double x, double y, double width, double height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}	
}
