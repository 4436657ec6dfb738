/*
 * Draws an overview of every section in one hall version as a Swing component. It keeps one
 * SectionOverviewRenderer per section, each backed by its own SectionModel, and stores these
 * renderer lists per version in a map. select builds the list for a version and makes it current,
 * paint draws the current list, and the mouse handlers pick, drag, focus or open a section through
 * the SectionSelectionListener. A live overview also registers with the connection and the section
 * model and keeps the map in step with their events, posting its map changes to the Swing event
 * thread.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalListener;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.SectionListener;
import com.dx.ebillett.seats.SeatStatusFeeder;
import com.dx.ebillett.seats.gui.SectionSelectionListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SectionOverview extends JComponent implements ConnectionListener, MouseListener, MouseMotionListener, SectionListener, SalListener{
	/**
	 * Renderer lists keyed by hall version; only the entry for currentSal is painted or
	 * hit-tested.
	 */
	private HashMap<SalVersjon, List<SectionOverviewRenderer>> rendererMap;
	private SalVersjon currentSal;
	private SectionOverviewRenderer currentSelected;
	private SectionSelectionListener selectionListener;
	private boolean live;
	/**
	 * Last mouse position seen while pressing or dragging, from which drag offsets are measured.
	 */
	private Point startSelected;
	private SeatStatusFeeder feeder;
	public SectionOverview(SectionSelectionListener selectionListener){
		this(selectionListener, true);
	}
	public SectionOverview(SectionSelectionListener selectionListener, boolean live){
		rendererMap = new HashMap<SalVersjon, List<SectionOverviewRenderer>>();
		startSelected = new Point();
		this.selectionListener = selectionListener;
		this.live = live;
		addMouseListener(this);
		addMouseMotionListener(this);
		// Only a live overview listens for connection and section events.
		if(live){
			Connection.getInstance().addConnectionListener(this);
			SectionInternalModel.getInstance().addSectionListener(this);
		}
	}
	public void setFeeder(SeatStatusFeeder feeder){
		this.feeder = feeder;
	}
	public void paint(Graphics g){
		Color orig = g.getColor();
		g.setColor(Color.white);
		// Clears from the origin over the clip's width and height before drawing the renderers on
		// top.
		g.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);
		if(currentSal != null){
			Collection<SectionOverviewRenderer> renderers = rendererMap.get(currentSal);
			if(renderers != null){
				Iterator<SectionOverviewRenderer> iterator = renderers.iterator();
				while(iterator.hasNext()){
					SectionOverviewRenderer renderer = iterator.next();
					boolean selected = currentSelected != null && currentSelected.equals(renderer);
					renderer.paint(g, selected);
				}
			}
		}
		g.setColor(orig);
	}

	/**
	 * Replaces any list already held for this version with fresh renderers loaded from the section
	 * model. The feeder set so far is passed to each renderer, so setFeeder must come before
	 * select to take effect.
	 */
	public void select(SalVersjon sal){
		ArrayList<SectionOverviewRenderer> renderers = new ArrayList<SectionOverviewRenderer>();
		rendererMap.put(sal, renderers);
		List<Section> sections = SectionInternalModel.getInstance().getSections(sal);
		for(int j = 0; j < sections.size(); j++){
			Section section = sections.get(j);
			SectionModel model = new SectionModel();
			model.select(section);
			SectionOverviewRenderer renderer = new SectionOverviewRenderer(model);
			renderer.setFeeder(feeder);
			renderers.add(renderer);
		}
		currentSal = sal;
	}
	/**
	 * Passes the seats on to each renderer of that version whose section equals the given one;
	 * nothing happens when the version has no list.
	 */
	public void repaint(SalVersjon salVersjon, Section section, List<Seat> seats){
		List<SectionOverviewRenderer> list = rendererMap.get(salVersjon);
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				SectionOverviewRenderer renderer = list.get(i);
				if(renderer.getModel().getSection().equals(section)){
					renderer.repaint(seats);
				}
			}
		}
	}
	
	/**
	 * Only a non-live overview may drop a section by hand, and the removal itself is posted to the
	 * Swing event thread.
	 */
	public void removeSection(Section section){
		if(live){
			throw new RuntimeException("Kan ikke fjerne seksjon fra live overblikk");
		}
		sectionRemoved(currentSal, section);
	}
	public void connect() throws Exception{}
	/**
	 * Clearing the map leaves paint drawing a blank background until select is called again.
	 */
	public void disconnect(){
		clear();
	}
	public void clear(){
		rendererMap.clear();
	}
	public String getDescription(){
		return "Seksjonsoverblikk";
	}
	/**
	 * A single click reports the section under the cursor as focused, or null on empty space. A
	 * double click opens the section, and does nothing on empty space.
	 */
	public void mouseClicked(MouseEvent e){
		if(e.getClickCount() == 1){
			SectionOverviewRenderer renderer = getRendererAt(e);
			if(renderer != null){
				selectionListener.sectionFocused(currentSal, currentSelected.getModel().getSection());
			}else{
				selectionListener.sectionFocused(currentSal, null);
			}
		}else if(e.getClickCount() > 1){
			SectionOverviewRenderer renderer = getRendererAt(e);
			if(renderer != null){
				selectionListener.sectionSelected(currentSal, currentSelected.getModel().getSection());
			}
		}
	}
	/**
	 * Returns the first renderer in list order whose clip strictly contains the point, or null
	 * when no version is selected or nothing is hit.
	 */
	private SectionOverviewRenderer getRendererAt(MouseEvent e){
		if(currentSal != null){
			List<SectionOverviewRenderer> renderers = rendererMap.get(currentSal);
			// The map may have been cleared on disconnect
			if(renderers == null){
				return null;
			}
			int x = e.getX();
			int y = e.getY();
			for(int i = 0; i < renderers.size(); i++){
				SectionOverviewRenderer renderer = renderers.get(i);
				Rectangle clip = renderer.getClip();
				if(x > clip.x && x < clip.x + clip.width &&
						y > clip.y && y < clip.y + clip.height){
					return renderer;
				}
			}
		}
		return null;
	}
	public void mousePressed(MouseEvent e){
		startSelected.setLocation(e.getX(), e.getY());
		// The renderer picked here, before any click or drag event, is the one the later handlers
		// act on; pressing on empty space clears the choice.
		currentSelected = getRendererAt(e);
		repaint();
	}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseDragged(MouseEvent e){
		if(currentSelected != null){
			// Offsets are measured from the previous event, not from the press point: press at
			// (100,50) and drag to (104,47) moves the renderer by (4,-3), and the next drag is
			// measured from (104,47).
			int offsetX = e.getX() - startSelected.x;
			int offsetY = e.getY() - startSelected.y;
			startSelected.setLocation(e.getX(), e.getY());
    		currentSelected.updateLocation(offsetX, offsetY);
			repaint();
		}
    }
	public void mouseMoved(MouseEvent e){}
	/**
	 * Drops the renderer showing the given section from that version's list and repaints, on the
	 * Swing event thread.
	 */
	public void sectionRemoved(final SalVersjon sal, final Section section){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				List<SectionOverviewRenderer> renderers = rendererMap.get(sal);
				if(renderers != null){
					for(int i = 0; i < renderers.size(); i++){
						SectionOverviewRenderer renderer = renderers.get(i);
						if(renderer.getModel().getSection().equals(section)){
							renderers.remove(renderer);
						}
					}
				}
				repaint();
			}
		});
	}
	public void sectionChanged(SalVersjon sal, Section section){}
	/**
	 * The new model and its picture are built on the calling thread; only the map change is posted
	 * to the Swing event thread, which creates the version's list if it has none. No repaint is
	 * requested here.
	 */
	public void sectionAdded(final SalVersjon sal, Section section){
		SectionModel model = new SectionModel();
		model.select(section);
		final SectionOverviewRenderer renderer = new SectionOverviewRenderer(model);
		renderer.initPicture();
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				List<SectionOverviewRenderer> renderers = rendererMap.get(sal);
				if(renderers == null){
					renderers = new ArrayList<SectionOverviewRenderer>();
					rendererMap.put(sal, renderers);
				}
				renderers.add(renderer);
			}
		});
	}
	/**
	 * Removing the version's entry means a later select rebuilds it from scratch.
	 */
	public void salRemoved(Sal sal, final SalVersjon salVersjon) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				rendererMap.remove(salVersjon);
			}
		});
	}
	public void salAdded(Sal sal) {}
	public void salRemoved(Sal sal) {}
	public void salChanged(Sal sal) {}
	public void salVersjonAdded(Sal sal, SalVersjon versjon) {}
	public void salVersjonRemoved(Sal sal, SalVersjon versjon) {}
	/**
	 * Replaces the version's list with an empty one, so its sections disappear from the overview
	 * until select rebuilds them.
	 */
	public void salVersjonChanged(Sal sal, final SalVersjon salVersjon){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				rendererMap.put(salVersjon, new ArrayList<SectionOverviewRenderer>());
			}
		});
	}
}
