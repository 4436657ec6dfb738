package com.dx.ebillett.seattool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Properties;

/**
 * Represents an object being drawn on the screen or just having been drawn
 */
public abstract class DrawHandler implements Serializable {

	protected Rectangle rect;
	protected Point start;
	protected Color foreground;
	protected Color background;
	protected Properties properties = new Properties();
	
	public DrawHandler() {
	}

	public void start(int x, int y) {
		rect = new Rectangle(x,y,0,0);
		// The start point stays fixed as the anchor while mouseMoved stretches the rectangle
		// around it.
		start = rect.getLocation();
	}
	
	/**
	 * Starts drawing the object
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void initialize(int x,int y,int w,int h,Color foreground,Color background,Properties props) {
		this.foreground = foreground;
		this.background = background;
		// Properties are merged into the existing set, so keys from earlier calls survive unless
		// overwritten.
		properties.putAll(props);
		rect = new Rectangle(x,y,w,h);
		start = rect.getLocation();
	}
	
	/**
	 * Updates the points of this object
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void update(int x, int y, int w, int h) {
		if (rect == null) {
			rect = new Rectangle();
		}
		rect.setBounds(x,y,w,h);
	}

	/**
	 * Updates the rectangle over the point of the drawing object
	 * @param x
	 * @param y
	 */
	public void mouseMoved(int x, int y) {
		// Find minimum
		int minx = Math.min(x,start.x);
		int miny = Math.min(y,start.y);
		int maxx = Math.max(x,start.x);
		int maxy = Math.max(y,start.y);
		// Normalising with min and max keeps width and height non-negative when dragging up or
		// left of the start point.
		rect.setBounds(minx,miny,maxx - minx,maxy - miny);
	}
	
	public void setForeground(Color color) {
		this.foreground = color;
	}
	
	public void setBackground(Color color) {
		this.background = color;
	}
	
	/**
	 * Returns the returns the drawing operation as an image
	 * @return an image
	 */
	public abstract Image getImage();
	
	/**
	 * Returns the starting coordinates of the object
	 * @return the starting coordinates of the object
	 */
	public Point getStart() {
		return rect.getLocation();
	}
	
	/**
	 * Updates the starting point of the object
	 * @param x
	 * @param y
	 */
	public void update(int x,int y) {
		rect.setLocation(x,y);
	}
	
	/**
	 * Returns the current size of this object
	 * @return the current size of this object
	 */
	public Rectangle getBounds() {
		return rect;
	}
	
	public Color getForeground() {
		return foreground;
	}
	
	public Color getBackground() {
		return background;
	}
	
	public Properties getProperties() {
		return properties;
		
	}
	
	/**
	 * Returns true if the specified coordinates is within this object
	 * @param x
	 * @param y
	 * @return true if the specified coordinates is within this object
	 */
	public boolean isOver(int x,int y) {
		// Strict comparisons make the edges themselves count as outside.
		return x > rect.x && x < (rect.x  + rect.width) && y > rect.y && y < (rect.y + rect.height);
	}
	
	/**
	 * Returns the direction if the specified coordinates is on the boundary of this object
	 * @param x
	 * @param y
	 * @return the direction if the specified coordinates is on the boundary of this object
	 */
	public Direction isOnBoundary(int x,int y) {
		if (x < rect.x || x > rect.x + rect.width || y < rect.y || y > rect.y + rect.height) {
			return Direction.NONE;
		}
		if (x >= rect.x && x <= rect.x + 4) {
			return Direction.WEST;
		}
		int maxx = rect.x + rect.width;
		if (x > maxx - 4 && x < maxx) {
			return Direction.EAST;
		}
		if (y >= rect.y && y < rect.y + 4) {
			return Direction.NORTH;
		}
		int maxy = rect.y + rect.height;
		if (y > maxy - 4 && y < maxy) {
			return Direction.SOUTH;
		}
		return Direction.NONE;
	}
	
	public void initialize(Color foreground, Color background) {
		this.foreground = foreground;
		this.background = background;
	}
	/**
	 * Draws the image of the draw object using the specified offsets, normally given from the DrawModel
	 * @param g2d
	 * @param originX
	 * @param originY
	 */
	public abstract void drawImage(Graphics2D g2d,int originX,int originY);
	public void setLocation(Point p) {
		rect.setLocation(p);
		
	}
	public Point getLocation() {
		return rect.getLocation();
	}
	
}
