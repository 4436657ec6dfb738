/*
 * Draws a scaled overview of every section of one show, centered in the component, into a cached
 * image that paint copies to the screen. select, a resize or a change to the seat-renderer-type
 * setting drops the image, so the next paint redraws all seats and images. Basket and seat model
 * changes for the current show only queue the changed seats, and paint redraws them onto the
 * existing image. Seat status comes from SalModel.getInstance, and REMOVED seats are not drawn.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.Settings;
import com.dx.common.SettingsListener;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SectionModel;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;
import com.dx.ebillett.seattool.ImageEntry;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class SectionOverview extends JComponent implements ComponentListener,ShoppingBasketListener,SalModelListener,SettingsListener{
	


	private SeatRenderer renderer = new SeatRenderer();
	private Image rendererImage;
	private double scale=1;
	/**
	 * SalModel's constructor stores itself as the shared instance, so during construction this
	 * model is what SalModel.getInstance returns in the constructor below.
	 */
	private SalModel model = new SalModel();
	private SalVersjon currentSal;
	/**
	 * Seats to redraw onto rendererImage at the next paint; the list is emptied after use.
	 */
	private ArrayList<Seat> toRepaint = new ArrayList<Seat>();
	private Show currentShow;
	
	public SectionOverview(){
		addComponentListener(this);
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		SalModel.getInstance().addModelListener(this);
		Settings.getInstance().addSettingsListener("seat-renderer-type", this);
	}
	
	/**
	 * Drops the cached image so that the next paint draws the new show's sections from scratch.
	 */
	public void select(Show show,SalVersjon sal){
		currentSal = sal;
		model.select(show, sal);
		currentShow = show;
		rendererImage = null;
		repaint();
	}
	
	public void paint(Graphics g){
		Rectangle bounds = getBounds();
		
		int width = 0;
		int height = 0;
		
		Set<Section> keys = model.getSections();
		int i=0;
		
		for(Iterator<Section> iterator = keys.iterator();iterator.hasNext();){
			Section section = iterator.next();
			Dimension dim = model.getSize(section);
			if(section.getY()+dim.height>height)
				height = section.getY()+dim.height;
			if(section.getX()+dim.width>width)
				width = section.getX()+dim.width;
			i++;
		}
		
		// The scale fits the content plus a 20 pixel margin on each axis, takes the smaller axis
		// factor, and is capped at 3; an empty axis counts as 1. For example, bounds of 400 by 300
		// and content of 380 by 130 give 400/400 = 1 and 300/150 = 2, so the scale is 1.
		double resizeW = (width==0) ? 1 : bounds.width/(double)(width+20);
		double resizeH = (height==0) ? 1 : bounds.height/(double)(height+20);
		if(resizeH<resizeW)
			scale=resizeH;
		else
			scale=resizeW;
		
		scale = Math.min(scale, 3);

		if(rendererImage==null){
			rendererImage = new BufferedImage(bounds.width,bounds.height,BufferedImage.TYPE_INT_ARGB);
			Graphics2D gfx = (Graphics2D)rendererImage.getGraphics();			
			AffineTransform transform = new AffineTransform();		
			// Centers the scaled content. With the numbers above, the offsets are (400 - 380) / 2
			// = 10 and (300 - 130) / 2 = 85.
			double translateX = (bounds.width-(width*scale))/2;
			double translateY = (bounds.height-(height*scale))/2;
			
			transform.translate(translateX, translateY);
			transform.scale(scale, scale);
			gfx.setTransform(transform);
			
		
			for(Iterator<Section> iterator = keys.iterator();iterator.hasNext();){
				Section section = iterator.next();
				List<Seat> seats = SectionInternalModel.getInstance().getSeats(section);
				// Seat and image coordinates are relative to their section, so the graphics is
				// shifted by the section origin and shifted back afterwards.
				gfx.translate(section.getX(), section.getY());			
				for(int j=0;j<seats.size();j++){
					Seat seat = seats.get(j);
					SeatStatus status = SalModel.getInstance().getStatus(currentShow, seat);
					if(status!=SeatStatus.REMOVED)					
						renderer.paint(gfx, seat,status);
				}
				List<ImageEntry> images = SectionInternalModel.getInstance().getImages(section);
				for(int j=0;j<images.size();j++){
					ImageEntry entry = images.get(j);
					entry.drawImage(gfx, entry.getX(), entry.getY());
				}
				
				gfx.translate(-section.getX(), -section.getY());
			}
		}
		
		// Uses the same transform as the full redraw so that changed seats land exactly over their
		// earlier drawing. Null seats, which a changed list from SalModel can contain, are
		// skipped.
		if(toRepaint.size()>0){
			Graphics2D gfx = (Graphics2D)rendererImage.getGraphics();			
			AffineTransform transform = new AffineTransform();		
			double translateX = (bounds.width-(width*scale))/2;
			double translateY = (bounds.height-(height*scale))/2;
			transform.translate(translateX, translateY);
			transform.scale(scale, scale);
			gfx.setTransform(transform);
			for(int x=0;x<toRepaint.size();x++){
				Seat seat = toRepaint.get(x);
				if(seat!=null){
					SeatStatus status = SalModel.getInstance().getStatus(currentShow, seat);
					if(status!=SeatStatus.REMOVED){
						Section section = SectionInternalModel.getInstance().getSection(seat);
						gfx.translate(section.getX(), section.getY());				
						renderer.paint(gfx, seat,status);
						gfx.translate(-section.getX(), -section.getY());
					}
					
				}
			}
			toRepaint.clear();
		}
		
		g.drawImage(rendererImage,0,0,this);
	
	}


	public void componentResized(ComponentEvent e) {
		rendererImage = null;
		repaint();
	}

	public void componentMoved(ComponentEvent arg0) {
	}

	public void componentShown(ComponentEvent arg0) {
	}

	public void componentHidden(ComponentEvent arg0) {
	}

	public SalVersjon getCurrentSal() {
		return currentSal;
	}
			
	public SalModel getModel(){
		return model;
	}

	public SectionModel findActiveSectionModel() {
		Set<Section> keys = model.getSections();
		
		for(Iterator<Section> iterator = keys.iterator();iterator.hasNext();){
			Section section = iterator.next();
		}
		
		return null;
	}

	/**
	 * Returns the first section in the model's order, or null when no section is loaded.
	 */
	public Section findActiveSection() {
		Set<Section> keys = model.getSections();
		
		Section last = null;
		for(Iterator<Section> iterator = keys.iterator();iterator.hasNext();){
			Section section = iterator.next();
			if(last==null)
				last = section;
		}		
		return last;
	}

	/**
	 * Events for other shows are ignored, and the seats are only queued and drawn at the next
	 * paint.
	 */
	public void shoppingBasketChanged(Show show, List<Seat> list) {
		
		if(currentShow!=null && currentShow.equals(show)){
			toRepaint.addAll(list);
			repaint();
		}
	}

	public void seatsChanged(Show show, List<Seat> list) {
		if(currentShow!=null && currentShow.equals(show)){
			toRepaint.addAll(list);
			repaint();
		}
	}

	/**
	 * Registered only for the seat-renderer-type key, and any change forces a full redraw.
	 */
	public void settingChanged(String key, Object oldValue, Object newValue) {
		rendererImage = null;
		repaint();
		
	}

		
}
