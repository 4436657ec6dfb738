package com.dx.ebillett.seattool;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mouse handler of the seat editor with empty defaults; the editor hands it its mouse events and
 * lets it paint on top of the seats.
 */
public abstract class SeatGuiHandlerAdapter implements MouseListener, MouseMotionListener {
	protected SectionEditor editor;

	/**
	 * Called by the editor when the handler is put to use (null when it is taken out of use).
	 */
	public void setEditor(SectionEditor editor) {
		this.editor = editor;
	}

	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	public void paint(Graphics g) {}

	public void repaint() {
		if (editor != null) {
			editor.repaint();
		}
	}
}
