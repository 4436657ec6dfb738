/*
 * Routes error reports to a globally installed ReportErrorDialogInterface. When none is set, it
 * falls back to a plain JOptionPane error message that does not show the Throwable. In the
 * fallback, the overload without a dialog uses GuiUtil.getMainFrame() as the parent.
 */
package com.dx.common;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ReportErrorDialogManager
{
	private static ReportErrorDialogInterface reportErrorDialogInterface;
	
	public static void showError(JDialog dialog, Throwable t, String tittel, String message)
	{
		if(reportErrorDialogInterface != null)
		{
			reportErrorDialogInterface.showError(dialog, t, tittel, message);
		}
		else
		{
			JOptionPane.showMessageDialog(dialog, message, tittel, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public static void showError(Throwable t, String tittel, String message)
	{
		if(reportErrorDialogInterface != null)
		{
			reportErrorDialogInterface.showError(t, tittel, message);
		}
		else
		{
			JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), message, tittel, JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void setReportErrorDialogInterface(
			ReportErrorDialogInterface reportErrorDialogInterface)
	{
		// Passing null restores the JOptionPane fallback.
		ReportErrorDialogManager.reportErrorDialogInterface = reportErrorDialogInterface;
	}
}
