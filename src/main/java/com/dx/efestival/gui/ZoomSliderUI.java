/*
 * Draws the slider thumb as an antialiased light-grey circle outlined in black and suppresses the
 * focus mark. The main method shows a demo slider that uses this UI.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.basic.BasicSliderUI;

public class ZoomSliderUI extends BasicSliderUI
{
	public ZoomSliderUI(JSlider b)
	{
		super(b);
	}
	
	public void paintThumb(Graphics g)
	{
		Color orig = g.getColor();
		
		g.setColor(Color.lightGray);
		// The circle's diameter is thumbRect.width-1 and it is centred vertically: with height 20
		// and width 11, y is thumbRect.y+4.
		int y = thumbRect.y + (thumbRect.height-thumbRect.width)/2;
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fillOval(thumbRect.x, y, thumbRect.width-1, thumbRect.width-1);
		g.setColor(Color.black);
		g.drawOval(thumbRect.x, y, thumbRect.width-1, thumbRect.width-1);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		g.setColor(orig);
	}

	public void paintFocus(Graphics g)
	{
		//Do nothing
	}

	public static void main(String[] args)
	{
		JPanel panel = new JPanel(new FlowLayout());
		
		panel.add(new JSlider(JSlider.HORIZONTAL, 0, 10, 0){
			
			// Any UI passed in is replaced by a new ZoomSliderUI, so look-and-feel updates keep
			// this thumb.
			public void setUI(SliderUI ui)
			{
				super.setUI(new ZoomSliderUI(this));
			}
		});
		
		GuiUtil.createFrame(panel, 400, 200);
	}
}
