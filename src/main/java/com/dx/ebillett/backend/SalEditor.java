/*
 * Draws the seats of one section into a cached off-screen image and lets the user pick seats by
 * click, ctrl-click or a rectangular lasso, then mark the picked seats removed or add them back.
 * Per-section state lives in an Entry held in a map, so switching sections through select keeps
 * each section's selection and removed set; select must run before the first paint, because
 * painting uses the current entry. Each seat is drawn with a status derived from that state:
 * selected as UNDER_SALE, removed as LOCKED, else AVAILABLE. Selection changes are reported to the
 * owning SalEditorDialog, which is also told to close the editor on a double click on empty space
 * or on Page Up.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Seat editor. Used from {@link SalEditorDialog}. Shows a diagram of the seats
 * for a section and s.a. mouselassos are used to select and deselect
 * seats.
 * 
 * @see SalEditorDialog
 * @see SalEditorAddAction
 * @see SalEditorRemoveAction
 * @see SeatRenderer
 */
public class SalEditor extends JComponent implements MouseListener,KeyListener,ComponentListener,MouseMotionListener {
	/**
	 * Off-screen buffer; null means it is rebuilt on the next paint with every seat redrawn.
	 */
	private Image rendererImage;
	private Section currentSection;
	private SeatRenderer renderer = new SeatRenderer();
	/**
	 * One Entry per section visited, kept for the lifetime of the component.
	 */
	private HashMap<Section,Entry> entries = new HashMap<Section, Entry>();
	private Entry currentEntry;
	private SalEditorDialog dialog;
	/**
	 * Set by a left press and cleared on release; while true, paint draws the lasso between start
	 * and end.
	 */
	private boolean dragging;
	private Point start = new Point();
	private Point end = new Point();
	/**
	 * Reused instance, refilled by calculateLassoRect.
	 */
	private Rectangle rectangle = new Rectangle();


	public SalEditor(SalEditorDialog dialog){
		// Registration makes Swing query getToolTipText for each mouse position.
		ToolTipManager.sharedInstance().registerComponent(this);
		this.dialog = dialog;
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		addComponentListener(this);
		// Must be focusable so keyPressed receives Page Up.
		setFocusable(true);
	}

	/*
	 * Select a section to present
	 * @param section section to show
	 * @param removed seats already removed, used the first time the section is shown
	 */
	public void select(Section section, Collection<Seat> removed){
		currentSection = section;
		currentEntry = entries.get(currentSection);
		// The removed seats only seed a new entry; when the section was shown before, the argument
		// is ignored and its existing state is kept.
		if(currentEntry == null){
			currentEntry = new Entry();
			if(removed!=null){
				currentEntry.removed.addAll(removed);
			}
			entries.put(currentSection, currentEntry);
		}
		// Discarding the image forces the new section to be drawn from scratch.
		rendererImage = null;
		repaint();
	}

	public List<Seat> getSelectedSeats(){
		// Returns the entry's live list, so later selection changes alter what the caller holds.
		return currentEntry.selectedSeats;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	public String getToolTipText(MouseEvent event) {
		Seat seat = getSeatAt(event.getX(), event.getY());
		if(seat!=null) {
			SeatGroup group = SectionInternalModel.getInstance().getGroup(seat);
			if(group!=null) {
				return group.getName()+", "+ seat.getSeatDescription();
			}else {
				return seat.getSeatDescription();
			}
		}else {
			return null;
		}
	}

	/*
	 * Paint
	 */
	public void paint(Graphics g){
		// The buffer is sized to the clip bounds of the paint that creates it and drawn at 0,0. A
		// rebuild queues every seat of the section; otherwise only seats queued in toRepaint are
		// redrawn.
		if(rendererImage == null){
			Rectangle clip = g.getClipBounds();
			rendererImage = new BufferedImage(clip.width,clip.height,BufferedImage.TYPE_INT_ARGB);
			rendererImage.getGraphics().setColor(Color.white);
			rendererImage.getGraphics().fillRect(0, 0, clip.width, clip.height);
			currentEntry.toRepaint.addAll(SectionInternalModel.getInstance().getSeats(currentSection));
		}
		for(int i=0;i<currentEntry.toRepaint.size();i++) {
			Seat seat = currentEntry.toRepaint.get(i);
			renderer.paint((Graphics2D) rendererImage.getGraphics(), seat, getSeatStatus(seat));
		}
		g.drawImage(rendererImage, 0, 0, this);
		// The queue is emptied once drawn. The lasso is drawn straight onto g, not into the
		// buffer, so it disappears on the next paint.
		currentEntry.toRepaint.clear();
		if(dragging) {
			paintLasso(g);
		}
	}

	private void paintLasso(Graphics g) {
		g.setColor(Color.black);
		calculateLassoRect();
		g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	private SeatStatus getSeatStatus(Seat seat) {
		// A seat that is both selected and removed shows as selected.
		if(currentEntry.selectedSeats.contains(seat)) {
			return SeatStatus.UNDER_SALE;
		}else if(currentEntry.removed.contains(seat)){
			return SeatStatus.LOCKED;
		}else {
			return SeatStatus.AVAILABLE;
		}
	}

	/**
	 * Remove currently selected seats.
	 * @see SalEditorRemoveAction
	 * @see SalEditorDialog
	 */
	public void doRemove(){
		// Dropping the image makes the next paint redraw every seat with its new status.
		currentEntry.removed.addAll(currentEntry.selectedSeats);
		currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
		currentEntry.selectedSeats.clear();
		rendererImage = null;
		repaint();
	}

	/**
	 * Add currently selected seats.
	 * @see SalEditorAddAction
	 * @see SalEditorDialog
	 */
	public void doAdd(){
		currentEntry.removed.removeAll(currentEntry.selectedSeats);
		currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
		currentEntry.selectedSeats.clear();
		rendererImage = null;
		repaint();
	}

	/**
	 * A hit needs the point strictly inside a 10-pixel square from the seat's corner, and the
	 * first matching seat wins; e.g. a seat at (100,50) is hit for x from 101 to 109 and y from 51
	 * to 59.
	 */
	private Seat getSeatAt(int x, int y){
		List<Seat> seats = SectionInternalModel.getInstance().getSeats(currentSection);
		for(int i=0;i<seats.size();i++){
			Seat seat = seats.get(i);
			if((x > seat.getX() && x < seat.getX() + 10) && (y > seat.getY() && y < seat.getY() + 10)){
				return seat;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		if(!dragging && SwingUtilities.isLeftMouseButton(e)){
			requestFocusInWindow();
			Seat seat = getSeatAt(e.getX(), e.getY());
			if(seat!=null){
				// Ctrl toggles one seat in or out of the selection, while a plain click replaces
				// the selection; every seat whose status changes is queued for redraw.
				if(e.isControlDown()){
					if(currentEntry.selectedSeats.contains(seat)){
						currentEntry.toRepaint.add(seat);
						currentEntry.selectedSeats.remove(seat);
					}else{
						currentEntry.toRepaint.add(seat);
						currentEntry.selectedSeats.add(seat);
					}
				}else{
					currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
					currentEntry.selectedSeats.clear();
					currentEntry.selectedSeats.add(seat);
					currentEntry.toRepaint.add(seat);
				}
				dialog.selectionChanged(currentEntry.selectedSeats);
			}else if(!e.isControlDown()){
				if(e.getClickCount()>1){
					dialog.sectionEditorBailingOut();
				}else{
					currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
					currentEntry.selectedSeats.clear();
					dialog.selectionChanged(currentEntry.selectedSeats);
				}
			}
			repaint();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Each left press anchors a new lasso at the press point.
		if(SwingUtilities.isLeftMouseButton(e)){
			start.setLocation(e.getX(), e.getY());
			dragging=true;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		if(dragging) {
			// Ending the drag and repainting removes the lasso outline; the seats it caught stay
			// selected.
			dragging = false;
			repaint();
		}
	}

	/**
	 * Orders the corners so dragging in any direction gives a positive size; e.g. start (50,40)
	 * and end (20,80) give x 20, y 40, width 30, height 40.
	 */
	private Rectangle calculateLassoRect() {
		int x0 = Math.min(start.x, end.x);
		int y0 = Math.min(start.y, end.y);
		int x1 = Math.max(start.x, end.x);
		int y1 = Math.max(start.y, end.y);
		rectangle.setBounds(x0,y0,x1-x0,y1-y0);
		return rectangle;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		// Page Up asks the dialog to leave the editor.
		if(e.getKeyCode() == KeyEvent.VK_PAGE_UP){
			dialog.sectionEditorBailingOut();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// The buffer is sized on creation, so a resize drops it and the next paint rebuilds it at
		// the new size.
		rendererImage = null;
		repaint();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
		requestFocusInWindow();
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {}


	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		if(dragging) {
			// Each drag event replaces the whole selection with the seats inside the lasso,
			// queuing both the old and the new seats for redraw.
			currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
			currentEntry.selectedSeats.clear();
			currentEntry.selectedSeats.addAll(getSeatsInLasso());
			currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
			dialog.selectionChanged(currentEntry.selectedSeats);
			end.setLocation(e.getX(), e.getY());
			repaint();
		}

	}

	private List<Seat> getSeatsInLasso() {
		calculateLassoRect();
		ArrayList<Seat> list = new ArrayList<Seat>();
		List<Seat> seats = SectionInternalModel.getInstance().getSeats(currentSection);
		for(int i=0;i<seats.size();i++){
			Seat seat = seats.get(i);
			// A seat is caught when its corner point lies strictly inside the rectangle.
			if(seat.getX()>rectangle.x && seat.getX()<rectangle.x+rectangle.width && seat.getY()>rectangle.y && seat.getY()<rectangle.y+rectangle.height){
				list.add(seat);
			}
		}
		return list;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {

	}

	/*
	 * Private data structure for session maintenance
	 */
	private class Entry {
		/**
		 * selectedSeats is the current pick, toRepaint lists seats to redraw on the next paint,
		 * and removed lists seats marked as removed.
		 */
		private ArrayList<Seat> selectedSeats = new ArrayList<Seat>();
		private ArrayList<Seat> toRepaint = new ArrayList<Seat>();
		private ArrayList<Seat> removed = new ArrayList<Seat>();
	}
}
