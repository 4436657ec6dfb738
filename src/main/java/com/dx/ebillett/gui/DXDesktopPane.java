package com.dx.ebillett.gui;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Only the single-argument add and remove notify listeners. Other add overloads of Container do
 * not.
 */
public class DXDesktopPane extends JDesktopPane {

	private ArrayList<DXDesktopPaneListener> listeners = new ArrayList<DXDesktopPaneListener>();
	
	/**
	 * Egen JDesktopPane som brukes til å holde rede på om alle internalFrames legges inn eller slettes
	 */
	public DXDesktopPane() {
		// Vis bare omrisset når vinduer flyttes
		setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
	}
	
	public Component add(Component comp) {
		// Added first, so listeners see the component already on the desktop.
		super.add(comp);
		
		// Varsle alle lyttere at vi har lagt inn en ny komponent
		if (comp instanceof JInternalFrame) {
			// An icon event carries the frame it belongs to, so listeners can track frames either
			// way.
			fireFrameAdded(new DXDesktopEvent(comp, (JInternalFrame)comp));
		} else if (comp instanceof JInternalFrame.JDesktopIcon) {
			fireFrameAdded(new DXDesktopEvent(comp, ((JInternalFrame.JDesktopIcon)comp).getInternalFrame()));
		}
		
		return comp;
	}
	
	public void remove(Component comp) {
		super.remove(comp);
		
		// Varsle alle lyttere at vi har slettet en komponent
		if (comp instanceof JInternalFrame) {
			fireFrameRemoved(new DXDesktopEvent(comp, (JInternalFrame)comp));
		} else if (comp instanceof JInternalFrame.JDesktopIcon) {
			fireFrameRemoved(new DXDesktopEvent(comp, ((JInternalFrame.JDesktopIcon)comp).getInternalFrame()));
		}
	}

	/**
	 * Brukes for å legge til en lytter på at komponenter slettes eller legges til i JDesktopPane
	 * @param listener
	 */
	public void addDesktopListener(DXDesktopPaneListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Brukes for å fjerne en lytter på komponenter som slettes eller legges til
	 * @param listener
	 */
	public void removeDesktopListener(DXDesktopPaneListener listener) {
		listeners.remove(listener);
	}
	
	// Brukes for å varsle lytterne om at en komponent er lagt til
	private void fireFrameAdded(DXDesktopEvent event) {
		// Size is read on every pass, so a listener added during firing is also called.
		for (int i = 0; i  < listeners.size(); i++) {
			listeners.get(i).internalFrameAdded(event);
		}
	}
	
	// Brukes for å varsle om att en komponent er blitt slettet
	private void fireFrameRemoved(DXDesktopEvent event) {
		for (int i = 0; i  < listeners.size(); i++) {
			listeners.get(i).internalFrameRemoved(event);
		}
	}
}
