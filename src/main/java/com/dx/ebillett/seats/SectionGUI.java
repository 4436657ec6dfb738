/*
 * Shows one section of a show's seating as a Swing component by painting seats into an offscreen
 * image that persists between paints. The seat-status, shopping-basket and renderer-setting
 * callbacks either queue changed seats of the current section in toRepaint or drop the image.
 * paint then redraws only the queued seats (every seat when the image was dropped), scaled to fit
 * the section in the component, and copies the image to the screen. Mouse press, drag and release
 * track a rubber-band rectangle that is drawn on top.
 */
package com.dx.ebillett.seats;

import com.dx.common.Settings;
import com.dx.common.SettingsListener;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.SalModelListener;
import com.dx.ebillett.seattool.ImageEntry;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class SectionGUI extends JComponent implements FocusListener, MouseListener, MouseWheelListener, MouseMotionListener, SalModelListener, ShoppingBasketListener, ComponentListener, SettingsListener
{
	/**
	 * Section and show being displayed; when null, paint draws nothing beyond the optional
	 * background.
	 */
	private SectionModel model;

	// The seat renderer
	private SeatRenderer renderer = new SeatRenderer();
	
	/**
	 * Offscreen buffer that keeps earlier seat drawings; null means it must be recreated and every
	 * seat redrawn on the next paint.
	 */
	private Image renderImage = null;
	
	/**
	 * Seats waiting to be drawn into renderImage. It is filled by the listener callbacks, or with
	 * every seat when the image is rebuilt, and emptied at the end of paint.
	 */
	private ArrayList<Seat> toRepaint = new ArrayList<Seat>();
	
	/**
	 * Pixels added to both the width and the height of the buffer when it is copied to the screen;
	 * bigger and smaller change it by 10, and zero copies the buffer unscaled.
	 */
	private int amount = 0;
	
	private double scale = 1;
	private Point pan = new Point(0, 0);
	
	/**
	 * Corners of the drag rectangle in component coordinates: start is fixed on press and end
	 * follows the mouse.
	 */
	private Point start = new Point();
	private Point end = new Point();

	private boolean dragging = false;
	
	public SectionGUI(SectionModel model)
	{
		super();
		
		this.model = model;
	
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(this);
		
		// Registers with the shared models so that status and basket changes reach seatsChanged
		// and shoppingBasketChanged, and renderer type changes reach settingChanged.
		SalModel.getInstance().addModelListener(this);
		
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		
		setOpaque(false);
		
		Settings.getInstance().addSettingsListener(SeatRenderer.SETTINGS_KEY, this);
	}

	public List<Seat> getSelectedSeats()
	{
		return null;
	}
	
	public SectionModel getModel()
	{
		return model;
	}

	public void paint(Graphics g)
	{
		Rectangle clip = g.getClipBounds();
		if(isOpaque())
		{
			g.setColor(Color.white);
			g.fillRect(0, 0, clip.width, clip.height);
		}
			
		g.setColor(Color.black);

		Dimension dimension = new Dimension(getWidth(), getHeight());
		
		if(model == null)
		{
			return;
		}
		
		if(renderImage == null)
		{
			// Repainter alt
			toRepaint.addAll(model.getAll());
			// Sized to the component when made, plus 20 pixels; it is not grown until a resize
			// drops it.
			renderImage = new BufferedImage(dimension.width + 20, dimension.height + 20, BufferedImage.TYPE_INT_ARGB);
		}
		
		Graphics2D gfx = (Graphics2D)renderImage.getGraphics();
		
		// Henter størrelse på delen
		Dimension sectionDimension = SalModel.getInstance().getSize(model.getSection());
		
		int width = sectionDimension.width;
		int height = sectionDimension.height;

		// Fits the section plus a 20-pixel margin into the component, taking the smaller ratio so
		// both directions fit. For a 400 by 300 component and a 180 by 80 section, 400/200 = 2 and
		// 300/100 = 3, giving scale 2; a zero section size gives ratio 1.
		double resizeWidth = width == 0 ? 1 : (double)dimension.width / (width + 20);
		double resizeHeight = height == 0 ? 1 : (double)dimension.height / (height + 20);
		if(resizeHeight < resizeWidth)
		{
			scale = resizeHeight;
		}
		else
		{
			scale = resizeWidth;
		}

		// Caps enlargement at three times.
		scale = Math.min(scale, 3);
		
		// Centres the scaled section: component 400 wide, section 100 at scale 3 gives (400-300)/2 =
		// 50.
		double translateX = (dimension.width - width * scale) / 2;
		double translateY = (dimension.height - height * scale) / 2;

		// Translation and scale are applied to a new Graphics of the buffer on each paint, so they
		// do not build up between paints.
		gfx.translate(translateX, translateY);
		gfx.scale(scale, scale);
		
		for(int i=0; i<toRepaint.size(); i++)
		{
			Seat seat = toRepaint.get(i);
			SeatStatus status = SalModel.getInstance().getStatus(model.getShow(), seat);
			// Removed seats are skipped, so whatever was drawn at their place earlier stays in the
			// buffer.
			if(status != SeatStatus.REMOVED)
			{
				renderer.paint(gfx, seat, status);
			}
		}
		
		// Tegner bildene
		List<ImageEntry> images = SectionInternalModel.getInstance().getImages(model.getSection());
		// Section images are drawn after the seats on every paint, so they stay on top of any
		// redrawn seats.
		for(int i=0; i<images.size(); i++)
		{
			ImageEntry imageEntry = images.get(i);
			gfx.drawImage(imageEntry.getImage(), imageEntry.getX(), imageEntry.getY(), this);
		}
		
		// Avsjekker at alt er repainted
		toRepaint.clear();

		Image toPaint = renderImage;
		if(amount != 0)
		{
			// For example, a 420 by 320 buffer with amount 20 is copied as 440 by 340; the scaled
			// copy is made anew on each paint.
			toPaint = renderImage.getScaledInstance(renderImage.getWidth(this) + amount, renderImage.getHeight(this) + amount, Image.SCALE_AREA_AVERAGING);
		}

		g.drawImage(toPaint, 0, 0, this);
		
		if(dragging)
		{
			// Normalises the corners so that dragging up or to the left still gives a positive
			// width and height.
			int x1 = Math.min(start.x, end.x);
			int y1 = Math.min(start.y, end.y);
			int x2 = Math.max(start.x, end.x);
			int y2 = Math.max(start.y, end.y);

			g.setColor(Color.black);
			g.drawRect(x1, y1, x2 - x1, y2 - y1);
		}
		
	}
	
	/**
	 * Makes the selected section bigger
	 */
	public void bigger()
	{
		resize(10);
	}
	
	/**
	 * Changes the zoom amount by the given value
	 * @param amount
	 */
	private void resize(int amount)
	{
		this.amount += amount;
		
		// Only the on-screen copy changes size; the buffer keeps its size.
		revalidate();
		repaint();
	}
	
	/**
	 * Makes the selected section smaller
	 */
	public void smaller()
	{
		resize(-10);
	}
	
	

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent evt)
	{
		revalidate();
		repaint();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent evt)
	{
		revalidate();
		repaint();
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Starts a drag at the press point with zero size.
		start.setLocation(e.getX(), e.getY());	
		end.setLocation(e.getX(), e.getY());	
		dragging = true;
	}

	public void mouseReleased(MouseEvent e)
	{
		// Ends the drag and repaints so the rectangle is no longer drawn.
		dragging = false;
		
		repaint();
	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
		end.setLocation(e.getX(), e.getY());
		repaint();
	}

	public void mouseMoved(MouseEvent e)
	{
		
	}

	
	/**
	 * Selects the section model to show
	 * @param model
	 */
	public void select(SectionModel model)
	{
		// Swaps the shown section and drops the buffer and queue so the next paint rebuilds
		// everything for the new model. With null, only the state is cleared, and a later paint
		// returns early.
		this.model = model;
		toRepaint.clear();
		renderImage = null;
		if(model != null)
		{
			repaint();
		}
	}

	public void seatsChanged(Show show, List<Seat> seats)
	{
		// Ignores changes for other shows; the loop below then queues only seats whose section
		// equals the model's current section.
		if(model == null || model.getShow() == null || !model.getShow().equals(show))
		{
			return;
		}
		
		for(int i=0; i<seats.size(); i++)
		{
			Seat seat = seats.get(i);
			if(isSameSection(seat))
			{
				toRepaint.add(seat);	
			}
		}
		
		repaint();
	}
	
	/**
	 * Hvorvidt seat er i samme sone som objektet
	 * @param seat
	 * @return
	 */
	private boolean isSameSection(Seat seat)
	{
		Section section = SectionInternalModel.getInstance().getSection(seat);
		return section != null && section.equals(model.getCurrentSection());
	}
	
	public void shoppingBasketChanged(Show show, List<Seat> seats)
	{
		// Same filtering as seatsChanged, applied to basket changes.
		if(model == null || model.getShow() == null || !model.getShow().equals(show))
		{
			return;
		}
		
		for(int i=0; i<seats.size(); i++)
		{
			Seat seat = seats.get(i);
			if(isSameSection(seat))
			{
				toRepaint.add(seat);	
			}
		}
		
		repaint();
	}

	public void componentResized(ComponentEvent e)
	{
		// Repainter alt
		renderImage = null;
		// Dropping the buffer makes paint allocate one at the new size and redraw every seat.
		repaint();
	}

	public void componentMoved(ComponentEvent e)
	{
		
	}

	public void componentShown(ComponentEvent e)
	{
		
	}

	public void componentHidden(ComponentEvent e)
	{
		
	}

	/* (non-Javadoc)
	 * @see com.dx.common.SettingsListener#settingChanged(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	public void settingChanged(String key, Object oldValue, Object newValue)
	{
		// Repainter alt
		renderImage = null;
		// A new seat style needs every seat redrawn, so the whole buffer is dropped instead of
		// individual seats being queued.
		repaint();
	}

}
