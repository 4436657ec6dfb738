/*
 * Callback told which component selected which show.
 */
package com.dx.ebillett;

import com.dx.ebillett.models.Show;

public interface ShowSelectionListener {
	public void showSelected(Object src, Show show);
}
