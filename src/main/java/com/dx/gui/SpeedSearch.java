/*
 * Lets the user type to search a Searchable component and shows what has been typed in a tooltip
 * near that component. Each typed character is appended to a buffer, and the whole buffer is
 * passed to search. Backspace drops the last character and searches again; Escape and loss of
 * focus clear the buffer and close the tooltip. It has to be added as both the key listener and
 * the focus listener of the component.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class SpeedSearch extends KeyAdapter implements FocusListener {
    /**
     * Holds the query typed so far; it is emptied by Escape, by focus loss, or by backspacing down
     * to nothing.
     */
    private StringBuffer searchBuffer = new StringBuffer();
    private Searchable searchable;

    public SpeedSearch(Searchable searchable) {
        this.searchable = searchable;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if(TextUtil.isValidTextCharacter(e.getKeyChar())) {
            searchBuffer.append(e.getKeyChar());
            if (searchable.getComponent() != null) {
                // The first character opens the tooltip 5 pixels right of and below the
                // component's top-left corner in the window; later characters only change its
                // text.
                if (TooltipPanel.getInstance().isShowing() == false) {
                    // Find the location of the component in the window
                    Point location = GuiUtil.getLocationInWindow(searchable.getComponent());
                    TooltipPanel.getInstance().showText(location.x + 5, location.y + 5, getSearchDisplayText());
                } else {
                    TooltipPanel.getInstance().updateText(getSearchDisplayText());
                }
            }
            searchable.search(searchBuffer.toString());
        }
    }

    private String getSearchDisplayText() {
        // Pads the query with one space on each side, so "ab" is shown as " ab ".
        return " " + searchBuffer.toString() + " ";
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            if (searchBuffer.length() > 0) {
                searchBuffer.delete(0, searchBuffer.length());
            }
            // Escape closes the tooltip but does not search again, so the last result stays.
            TooltipPanel.getInstance().dispose();
        } else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Backspace
            if(searchBuffer.length() > 0) {
                searchBuffer.delete(searchBuffer.length() - 1, searchBuffer.length());
                if (searchable.getComponent() != null) {
                    // Removing the last character closes the tooltip, and search is then called
                    // with an empty string.
                    if (searchBuffer.length() == 0) {
                        TooltipPanel.getInstance().dispose();
                    } else {
                        TooltipPanel.getInstance().updateText(getSearchDisplayText());
                    }
                }
                searchable.search(searchBuffer.toString());
            }
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        searchBuffer.delete(0, searchBuffer.length());
        TooltipPanel.getInstance().dispose();
    }
}
