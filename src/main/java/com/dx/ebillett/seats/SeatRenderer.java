/*
 * Draws a single seat onto a Graphics2D in one of three styles (round, squared or picture-based),
 * chosen by a static paint type that is read from and saved to Settings under SETTINGS_KEY. paint
 * dispatches on that shared type to paintRounded, paintSquared or paintGraphics. Each painter
 * draws into the fixed 10 by 10 footprint at the seat's coordinates, rotating about its centre
 * when the seat has a rotation, and restores any colour and transform it changed. The static
 * getIcon methods reuse the same painters on a 12 by 12 image to produce Swing icons, and
 * getDescription gives a label for each type.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.Seat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Object used for rendering seats
 */
public class SeatRenderer extends JComponent
{
	/**
	 * Paint type codes stored in Settings and switched on by paint, getIcon(int) and
	 * getDescription; all three treat any other value as TYPE_SQUARED.
	 */
	public static final int TYPE_ROUND = 0;
	public static final int TYPE_SQUARED = 1;
	public static final int TYPE_GRAPHICS = 2;
	
	public static final String SETTINGS_KEY = "seat-renderer-type";
	
	/**
	 * Footprint of every painted or cleared seat, also used to find the rotation centre: a seat at
	 * x 40, y 20 rotates about (40 + 5, 20 + 5) = (45, 25).
	 */
	public static final Dimension dimension = new Dimension(10, 10);

	/**
	 * Icons keyed by status, read by getIcon(SeatStatus) and emptied by setPaintType so that icons
	 * drawn in an old paint type are dropped.
	 */
	private static HashMap<SeatStatus, Icon> icons = new HashMap<SeatStatus, Icon>();
	
	/**
	 * Per-instance images for the graphics style, loaded and scaled to 10 by 10 in the
	 * constructor; the seven entries cover every SeatStatus value.
	 */
	private HashMap<SeatStatus, Image> graphics = new HashMap<SeatStatus, Image>();
	
	/**
	 * Shared by all instances. It is set by every constructor from the stored setting and by
	 * setPaintType, so constructing a renderer also resets it to the saved value.
	 */
	private static int paintType;
	
	public SeatRenderer()
	{
		super();
		
		graphics.put(SeatStatus.AVAILABLE, GuiUtil.resize(ImageLoader.loadImage("seats", "available.GIF"), 10, 10));
		graphics.put(SeatStatus.LOCKED, GuiUtil.resize(ImageLoader.loadImage("seats", "locked.GIF"), 10, 10));
		graphics.put(SeatStatus.REMOVED, GuiUtil.resize(ImageLoader.loadImage("seats", "removed.GIF"), 10, 10));
		graphics.put(SeatStatus.RESERVED, GuiUtil.resize(ImageLoader.loadImage("seats", "reserved.GIF"), 10, 10));
		graphics.put(SeatStatus.SOLD, GuiUtil.resize(ImageLoader.loadImage("seats", "solgt.GIF"), 10, 10));
		graphics.put(SeatStatus.UNDER_SALE, GuiUtil.resize(ImageLoader.loadImage("seats", "undersale.GIF"), 10, 10));
		graphics.put(SeatStatus.SELECTED, GuiUtil.resize(ImageLoader.loadImage("seats", "undersale_selected.GIF"), 10, 10));
		
		// Re-reads the saved type on each construction, passing TYPE_SQUARED as the fallback.
		paintType = Settings.getInstance().getValueAsInteger(SETTINGS_KEY, TYPE_SQUARED);
	}

	/**
	 * Get icon for given status
	 * @param status
	 * @return
	 */
	public static Icon getIcon(SeatStatus status)
	{
		// On a miss, the status is painted by a fresh renderer onto a transparent 12 by 12 ARGB
		// image. Because the new renderer re-reads the saved paint type, the icon uses that style,
		// and the image has spare pixels around the 10 by 10 seat.
		Icon icon = icons.get(status);
		if(icon == null)
		{
			// Create icon
			BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
			Seat seat = new Seat(1, 1, 0);
			new SeatRenderer().paint((Graphics2D)image.getGraphics(), seat, status);
			icon = new ImageIcon(image);
		}
		return icon;
	}

	/**
	 * Get icon for given paintType
	 * @param paintType
	 * @return
	 */
	public static Icon getIcon(int paintType)
	{
		// Builds a preview of a paint type rather than of a status: the seat is always drawn as
		// AVAILABLE, and the style painter is called directly, bypassing the paintType dispatch in
		// paint.
		BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		switch(paintType)
		{
			case TYPE_ROUND:
				new SeatRenderer().paintRounded((Graphics2D)image.getGraphics(), new Seat(1, 1, 0), SeatStatus.AVAILABLE);
				return new ImageIcon(image);
				
			case TYPE_SQUARED:
			default:
				new SeatRenderer().paintSquared((Graphics2D)image.getGraphics(), new Seat(1, 1, 0), SeatStatus.AVAILABLE);
				return new ImageIcon(image);

			case TYPE_GRAPHICS:
				new SeatRenderer().paintGraphics((Graphics2D)image.getGraphics(), new Seat(1, 1, 0), SeatStatus.AVAILABLE);
				return new ImageIcon(image);
		}
	}
	
	/**
	 * Changes the style for every renderer at once, clears the icons and saves the type so that
	 * later constructors read it back.
	 */
	public static void setPaintType(int type)
	{
		paintType = type;
		icons.clear();
		Settings.getInstance().setValue(SETTINGS_KEY, type);
	}
	
	/**
	 * The seats will be painted as graphics
	 * @param gfx
	 * @param seat
	 * @param status
	 */
	public void paintGraphics(Graphics2D gfx, Seat seat, SeatStatus status)
	{
		
		// Saves the transform and colour so the caller's Graphics2D is left as it was found,
		// except that the antialiasing hint is switched off on exit.
		AffineTransform origTransform = gfx.getTransform();
		Color origColor = gfx.getColor();

		int width = SeatRenderer.dimension.width;
		int height = SeatRenderer.dimension.height;
		
		// The rotation is applied to a copy of the current transform, around the seat centre, so
		// it combines with any translation or scale the caller has already set.
		if(seat.hasRotation())
		{
			AffineTransform transform = new AffineTransform(origTransform);
			transform.rotate(Math.toRadians(seat.getRotation()), seat.getX() + width / 2, seat.getY() + height / 2);
			gfx.setTransform(transform);
		}
		
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Draws the status image at the seat position, then a red outline over the same 10 by 10
		// box.
		Image image = graphics.get(status);
		
		gfx.drawImage(image, seat.getX(), seat.getY(), null);
		gfx.setColor(Color.red);
		gfx.drawRect(seat.getX(), seat.getY(), width, height);
		if(seat.hasRotation())
		{
			gfx.setTransform(origTransform);
		}		
		
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		gfx.setColor(origColor);
	}
	
	/**
	 * Paints the seat
	 * @param gfx
	 * @param seat
	 * @param status
	 */
	public void paint(Graphics2D gfx, Seat seat, SeatStatus status)
	{
		// Dispatches on the shared static paintType, so a change made through setPaintType affects
		// this instance's next call.
		switch(paintType)
		{
			case TYPE_ROUND:
				paintRounded(gfx, seat, status);
				break;
				
			case TYPE_SQUARED:
				paintSquared(gfx, seat, status);
				break;
				
			case TYPE_GRAPHICS:
				paintGraphics(gfx, seat, status);
				break;
				
			default:
				paintSquared(gfx, seat, status);
				break;
			
		}
		
	}
	
	/**
	 * Squared paint type
	 * @param gfx
	 * @param seat
	 * @param status
	 */
	private void paintSquared(Graphics2D gfx, Seat seat, SeatStatus status)
	{
		AffineTransform origTransform = gfx.getTransform();
		Color origColor = gfx.getColor();

		int width = SeatRenderer.dimension.width;
		int height = SeatRenderer.dimension.height;
		
		if(seat.hasRotation())
		{
			AffineTransform transform = new AffineTransform(origTransform);
			transform.rotate(Math.toRadians(seat.getRotation()), seat.getX() + width / 2, seat.getY() + height / 2);
			gfx.setTransform(transform);
		}
		
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Colours come from SeatRenderColors, keyed by status.
		Color bgColor = SeatRenderColors.backgrounds.get(status);
		Color fgColor = SeatRenderColors.foregrounds.get(status);
		
		gfx.setColor(bgColor);
		// Draws a full rounded box, then a darker band over its lower part: for a seat at y 20,
		// the band starts at 20 + 6 = 26 and has height 10 - 6 = 4.
		gfx.fillRoundRect(seat.getX(), seat.getY(), width, height, 3, 3);
		gfx.setColor(fgColor);
		gfx.drawRoundRect(seat.getX(), seat.getY(), width, height, 3, 3);

		gfx.setColor(GuiUtil.darker(bgColor));
		gfx.fillRoundRect(seat.getX(), seat.getY() + 6, width, height - 6, 3, 3);
		gfx.setColor(fgColor);
		gfx.drawRoundRect(seat.getX(), seat.getY() + 6, width, height - 6, 3, 3);
		
		
		if(seat.hasRotation())
		{
			gfx.setTransform(origTransform);
		}		
		
		gfx.setColor(origColor);
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		gfx.setColor(origColor);
	}
	
	/**
	 * Rounded paint type
	 * @param gfx
	 * @param seat
	 * @param status
	 */
	private void paintRounded(Graphics2D gfx, Seat seat, SeatStatus status)
	{
		// Ignores seat rotation and never changes the transform, since a circle looks the same at
		// any angle.
		Color origColor = gfx.getColor();

		int width = SeatRenderer.dimension.width;
		int height = SeatRenderer.dimension.height;
		
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Starts from a white fill and black outline. Only SOLD replaces the outline colour,
		// REMOVED shares the LOCKED theme colour, and theme colours are looked up by key on every
		// call.
		Color bgColor = Color.white;
		Color fgColor = Color.black;
		switch(status)
		{
			case RESERVED:
				bgColor = Theme.getInstance().getColor("SEAT_RESERVED");
				break;
			case SOLD:
				fgColor = Theme.getInstance().getColor("SEAT_SOLD_FOREGROUND");
				bgColor = Theme.getInstance().getColor("SEAT_SOLD");
				break;
			case UNDER_SALE:
				bgColor = Theme.getInstance().getColor("SEAT_UNDER_SALE");
				break;
			case REMOVED:
			case LOCKED:	
				bgColor = Theme.getInstance().getColor("SEAT_LOCKED");
				break;
			case SELECTED:
				bgColor = Theme.getInstance().getColor("SEAT_SELECTED");
				break;
			default:
				bgColor = Theme.getInstance().getColor("SEAT_AVAILABLE");
				break;
		}
		gfx.setColor(bgColor);
		gfx.fillOval(seat.getX(), seat.getY(), width, height);
		gfx.setColor(fgColor);
		gfx.drawOval(seat.getX(), seat.getY(), width, height);

		gfx.setColor(GuiUtil.darker(bgColor));
		
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		gfx.setColor(origColor);
	}
	
	/**
	 * Clears the area of the seat with white
	 * @param gfx
	 * @param seat
	 */
	public void clear(Graphics2D gfx, Seat seat)
	{
		// Fills the seat footprint with white under the same rotation the painters use, so a
		// rotated seat is covered where it was drawn.
		AffineTransform origTransform = gfx.getTransform();
		Color origColor = gfx.getColor();

		int width = SeatRenderer.dimension.width;
		int height = SeatRenderer.dimension.height;
		
		if(seat.hasRotation())
		{
			AffineTransform transform = new AffineTransform(origTransform);
			transform.rotate(Math.toRadians(seat.getRotation()), seat.getX() + width / 2, seat.getY() + height / 2);
			gfx.setTransform(transform);
		}
		
		gfx.setColor(Color.white);
		gfx.fillRect(seat.getX(), seat.getY(), width, height);
		
		if(seat.hasRotation())
		{
			gfx.setTransform(origTransform);
		}		
		
		gfx.setColor(origColor);
	}

	/**
	 * Get dimension for rendered seats
	 * @return
	 */
	public Dimension getDimension()
	{
		return dimension;
	}

	/**
	 * Testing
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Shows the available-seat image in a 400 by 300 frame for manual inspection.
		GuiUtil.createFrame(new JLabel(ImageLoader.loadImageIcon("seats", "available.GIF")), 400, 300);
	}

	/**
	 * Get description for given paint type
	 * @param type
	 * @return
	 */
	public static String getDescription(int type)
	{
		// Returns the Norwegian label for a type; unknown codes get the squared label, which
		// matches the fallback in paint.
		switch(type)
		{
			case TYPE_ROUND:
				return "Runde";
				
			case TYPE_SQUARED:
				return "Firkanted";
				
			case TYPE_GRAPHICS:
				return "Grafikk";
	
		}
		
		return "Firkanted";
	}
}
