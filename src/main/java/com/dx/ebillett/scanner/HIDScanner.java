/*
 * Defines a keyboard-wedge scanner. It supplies start and end detectors through getInputs() and
 * broadcasts finished scan strings to the WedgeScannerListeners registered with it.
 */
package com.dx.ebillett.scanner;

import com.dx.ebillett.util.HIDInput;

import java.util.List;

public interface HIDScanner 
{
	public void scan(String scanned);

	public List<HIDInput> getInputs();

	public void addWedgeScannerListener(WedgeScannerListener listener);

	public void removeWedgeScannerListener(WedgeScannerListener listener);
}
