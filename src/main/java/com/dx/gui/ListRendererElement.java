package com.dx.gui;

import javax.swing.ImageIcon;

/**
 * For use with Dx Lists. The values returned from this interface
 * is used to display icon and value of the list element in the Dx list.
 * 
 */
public interface ListRendererElement {
	/**
	 * Returns the rendered text with formatting
	 * 
	 * @return Text
	 */
	public String getRendererText();
	
	/**
	 * Returns the renderer icon
	 * 
	 * @return Icon used for rendering
	 */
	public ImageIcon getRendererIcon();
}
