/*
 * Shows an error's Throwable, title and message, optionally with a parent dialog.
 */
package com.dx.common;

import javax.swing.JDialog;

public interface ReportErrorDialogInterface
{
	public void showError(Throwable throwable, String title, String message);

	public void showError(JDialog parent, Throwable throwable, String title, String message);
}
