/*
 * Builds a non-floating toolbar that lays out its components left to right with no gaps. Buttons
 * created for actions cannot take focus, use FocusButtonUI with the touch flag as it stands when
 * they are created, take the toolbar's background and repaint on any property change of their
 * action.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class DXToolbar extends JToolBar {
	private boolean touchButtons;
	
	public DXToolbar() {
		setFloatable(false);
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	}
	
	/**
	 * touchButtons is read only here, so setUseTouchButtons affects only buttons created after it
	 * is called.
	 */
	protected JButton createActionComponent(Action a) {
		JButton button = super.createActionComponent(a);
		button.setFocusable(false);
		button.setUI(new FocusButtonUI(touchButtons));
		a.addPropertyChangeListener(new ButtonPropertyListener(button));
		button.setBackground(getBackground());
		return button;
	}
	
	public void addSeparator() {
		super.addSeparator(new Dimension(10, 20));
	}
	
	
	/**
	 * Removes only the first button whose action equals the given one, then lays out and repaints
	 * the toolbar. Buttons without an action and other components are skipped.
	 */
	public void removeAction(Action action) {
		for (int i = 0; i < getComponentCount(); i++) {
			Component component = getComponent(i);
			if (component instanceof JButton) {
				if (((JButton) component).getAction() != null) {
					if (((JButton) component).getAction().equals(action)) {
						remove(component);
						revalidate();
						repaint();
						break;
					}
				}				
			}			
		}		
	}
	
	public void setUseTouchButtons(boolean touch) {
		this.touchButtons = touch;
	}
	
	private class ButtonPropertyListener implements PropertyChangeListener {
		private JButton button;
		
		public ButtonPropertyListener(JButton button) {
			this.button = button;
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
			button.repaint();			
		}
	}	
}
