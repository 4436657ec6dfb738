/*
 * Contract for components that open, close and hold popups.
 */
package com.dx.efestival.gui;

import javax.swing.JComponent;

public interface PopupHost {
	void openPopup(JComponent component, String title);
    void closePopup(JComponent component);

    void setPopup(DXPopup popup);
}
