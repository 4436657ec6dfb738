/*
 * Draw handler that renders one text string, taking the text and font settings (font-name,
 * font-style, font-size) from the inherited properties. getImage paints into a transparent ARGB
 * image the size of rect, while drawImage can also paint directly at an offset.
 */
package com.dx.ebillett.seattool;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public class TextDrawHandler extends DrawHandler implements Serializable
{
    private Font font;
    
    public TextDrawHandler()
    {
    }

    @Override
    public Direction isOnBoundary(int x, int y) 
    {
        // Text has no resize handles, so no point counts as being on its boundary.
        return Direction.NONE;
    }
    
    public Image getImage()
    {
        BufferedImage image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)image.getGraphics();
        
        drawImage(g, 0, 0);
        return image;
    }

    public void drawImage(Graphics2D g, int relativeX, int relativeY)
    {
        g.setColor(foreground);
        g.setFont(getFont());
        String text = properties.getProperty("text");
        
        FontMetrics metrics = g.getFontMetrics();
        Rectangle stringBounds = metrics.getStringBounds(text, g).getBounds();
        // drawString places y at the baseline, so adding the bounds height minus the maximum
        // descent keeps the text below relativeY.
        int height = stringBounds.height - metrics.getMaxDescent();
        
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawString(text, relativeX,relativeY+height);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    private Font getFont()
    {
        // The font is built from the properties on first use and cached, so later property changes
        // do not affect it.
        if(font == null)
            this.font = new Font(
                    properties.getProperty("font-name"), 
                    Integer.valueOf(properties.getProperty("font-style")).intValue(), 
                    Integer.valueOf(properties.getProperty("font-size")).intValue());
        return font;
    }
    
   
}
