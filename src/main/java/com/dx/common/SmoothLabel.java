/*
 * Draws a JLabel with antialiasing, which is switched on just for the inherited painting and
 * switched off again afterwards.
 */
package com.dx.common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that displays anti-aliased.
 */
public class SmoothLabel extends JLabel
{
	public SmoothLabel( String text, Icon icon, int horizontalAlignment )
	{
		super( text, icon, horizontalAlignment );
	}

	public SmoothLabel( String text, int horizontalAlignment )
	{
		super( text, horizontalAlignment );
	}

	public SmoothLabel( String text )
	{
		super( text );
	}

	public SmoothLabel( Icon image, int horizontalAlignment )
	{
		super( image, horizontalAlignment );
	}

	public SmoothLabel( Icon image )
	{
		super( image );
	}

	public SmoothLabel()
	{
	}


	public void paint( Graphics g )
	{
		// Assumes the toolkit passes a Graphics2D; any other Graphics would throw
		// ClassCastException.
		Graphics2D  gfx = (Graphics2D)g;

		gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		super.paint( g );
		// Sets the hint to off rather than back to its earlier value, so later painting through
		// this Graphics draws without antialiasing.
		gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
	}
}
