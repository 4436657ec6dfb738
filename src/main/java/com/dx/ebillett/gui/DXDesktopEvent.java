package com.dx.ebillett.gui;

import java.awt.Component;

import javax.swing.JInternalFrame;

public class DXDesktopEvent {

	private Component comp;
	private JInternalFrame internalFrame;
	
	/**
	 * Containerklasse som brukes av DXDesktopPane ved innlegging og sletting av JInternalFrame
	 * 
	 * @param comp
	 * @param internalFrame
	 */
	public DXDesktopEvent(Component comp, JInternalFrame internalFrame) {
		this.comp = comp;
		this.internalFrame = internalFrame;
	}
	
	/**
	 * Returnerer den aksuelle komponenten som er lagt inn eller slettet
	 * @return
	 */
	public Component getComp() {
		return comp;
	}
	
	/**
	 * Returnerer den aktuelle JInternalFrame som er lagt inn eller slettet
	 * @return
	 */
	public JInternalFrame getInternalFrame() {
		return internalFrame;
	}
	
	/**
	 * True when the component is the frame itself, and false when it is the frame's desktop icon.
	 */
	public boolean isIconifyEvent() {
		return comp == internalFrame;
	}
}
