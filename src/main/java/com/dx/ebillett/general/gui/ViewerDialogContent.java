/*
 * Callbacks that a ViewerDialog's content receives when that dialog is displayed and disposed.
 */
package com.dx.ebillett.general.gui;

public interface ViewerDialogContent {

	public void dialogOpened(ViewerDialog viewer);
	public void dialogClosed(ViewerDialog viewer);
}
