/*
 * Base JTable for seat lists with fixed styling. configure, which subclasses call, turns off the
 * grid, sets the selection and background colors, installs an EHeader and swaps the selection
 * background when focus changes. Public setTableHeader does nothing, so only setHeader can replace
 * the header.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.gui.Theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class SeatsTable extends JTable {

	public static Color focusedColor = new java.awt.Color(70,179,112);
	public static Color unFocusedColor = new java.awt.Color(70,179,112);
	
	protected void configure(String headerTitle){
		setShowGrid(false);
		setSelectionForeground(Color.white);
		setSelectionBackground(new java.awt.Color(70, 179, 112));
		setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		
		setHeader(headerTitle);
		
		addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				setSelectionBackground(focusedColor);			
			}
			
			public void focusLost(FocusEvent e) {
				setSelectionBackground(unFocusedColor);				
			}			
		});		
	}
	
	/**
	 * Lets a scroll pane size its viewport to the whole table.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
	public void setTableHeader(JTableHeader tableHeader){
		return;
	}
		
	protected void setHeader(String text){
		super.setTableHeader(new EHeader(text));						
	}
}
