/*
 * Abstracts a selectable collection of Show objects so callers can read the current selection,
 * fetch a show by index and subscribe to selection changes.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.Show;

import java.util.List;

import javax.swing.event.ListSelectionListener;

public interface ShowContainer {
    public Show getSelectedShow();

    public List<Show> getSelectedShows();

    public int[] getSelectedShowCount();

    public Show getShowAt(int i);

    public void addListSelectionListener(ListSelectionListener table);
}
