/*
 * Receives card reader strings and, when a show is selected, shortens each one to its first six
 * and last four characters. It then passes that value with the selected shows to
 * SlippInnAction.updateByCreditCard.
 */
package com.dx.ebillett.scanner;

import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.SlippInnAction;

public class CreditCardReaderListener implements WedgeScannerListener
{
	private ShowContainer showContainer;

	public CreditCardReaderListener(ShowContainer showContainer)
	{
		this.showContainer = showContainer;
	}

	public void scan(String scanned)
	{
		if (showContainer.getSelectedShow() != null)
		{
			// Only the text before the first backslash is used. A backslash in the first position,
			// or no backslash at all, gives end <= 0, and the scan is ignored.
			final int end = scanned.indexOf('\\');
			if (end > 0)
			{
				scanned = scanned.substring(0, end);
				// store the first 6 and the last 4 digits
				// example: 1234568844789896
				// new value: 123456%9896

				String start = scanned.substring(0, 6);
				String stop = scanned.substring(scanned.length()-4, scanned.length());
				scanned = start + "%" + stop;

				// The shortened value goes to every selected show, although the guard above only
				// checked that one show is selected.
				SlippInnAction.updateByCreditCard(showContainer.getSelectedShows(), scanned);
			}
		}
	}
}
