/*
 * Acts as an HIDScanner for a magnetic card reader that types into the keyboard. It offers two
 * start detectors through getInputs() and sends each finished scan string to every registered
 * listener, in the order they were added. The detectors only report where a scan starts and ends,
 * and scan() receives the completed string. Each detector keeps its own flags across key events,
 * so one instance must see the whole key stream.
 */
package com.dx.ebillett.scanner;

import com.dx.common.Logger;
import com.dx.ebillett.util.HIDInput;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreditCardReader implements HIDScanner
{
	/**
	 * Both detectors live in one list, and getInputs() returns that same list rather than a copy.
	 */
	private ArrayList<HIDInput> inputs = new ArrayList<HIDInput>(Arrays.asList(new CreditCardInput(), new TestInput()));
	private ArrayList<WedgeScannerListener> listeners = new ArrayList<WedgeScannerListener>();

	public void scan(String scanned)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			WedgeScannerListener listener = listeners.get(i);
			listener.scan(scanned);
		}
	}


	public List<HIDInput> getInputs()
	{
		return inputs;
	}


	public void addWedgeScannerListener(WedgeScannerListener listener)
	{
		listeners.add(listener);
	}


	public void removeWedgeScannerListener(WedgeScannerListener listener)
	{
		listeners.remove(listener);
	}



	// control-alt-8 = start of magnetic credit card reading
	private class CreditCardInput implements HIDInput
	{
		/**
		 * These flags record which of the three keys have arrived since the last reset. Their
		 * order does not matter, so Alt, Ctrl, 8 matches as well as Ctrl, Alt, 8.
		 */
		private boolean controlEntered = false;
		private boolean altEntered = false;
		private boolean eightEntered = false;

		public boolean isStartBarcode(final KeyEvent keyEvent)
		{
			// Any other key code clears all three flags, so the combination only matches when no
			// other key comes between its parts.
			if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
				controlEntered = true;
			else if (keyEvent.getKeyCode() == KeyEvent.VK_ALT)
				altEntered = true;
			else if (keyEvent.getKeyCode() == KeyEvent.VK_8)
				eightEntered = true;
			else
				clear();

			if (controlEntered && altEntered && eightEntered)
			{
				// The flags are reset on a match, so the next scan needs the full combination
				// again.
				clear();
				return true;
			}
			else
				return false;
		}


		/**
		 * Always returns false, so no key after the combination is treated as part of the start.
		 */
		public boolean stillInStartBarcode(KeyEvent keyEvent)
		{
			return false;
		}


		private void clear()
		{
			controlEntered = false;
			altEntered = false;
			eightEntered = false;
		}

		public boolean isEndBarcode(KeyEvent keyEvent)
		{
			// A newline character ends the scan; the debug log line is written only in that case.
			if (keyEvent.getKeyChar() == '\n')
				Logger.log(Logger.LogType.DEBUG, "end of barcode");
			return keyEvent.getKeyChar() == '\n';
		}
	}


	private class TestInput implements HIDInput
	{
		/**
		 * A match needs F9 twice plus F1. The first F9 sets F9_once and the next F9 sets F9_twice,
		 * while F1 may come at any point, so F9, F1, F9 also matches.
		 */
		private boolean F9_once = false;
		private boolean F9_twice = false;
		private boolean F1 = false;

		public boolean isStartBarcode(KeyEvent keyEvent)
		{
			if (keyEvent.getKeyCode() == KeyEvent.VK_F9 && !F9_once)
				F9_once = true;
			else if (keyEvent.getKeyCode() == KeyEvent.VK_F9 && F9_once)
				F9_twice = true;
			else if (keyEvent.getKeyCode() == KeyEvent.VK_F1)
				F1 = true;
			else
				clear();

			if (F9_once && F9_twice && F1)
			{
				clear();
				return true;
			}
			else
				return false;
		}

		private void clear()
		{
			F9_once = false;
			F9_twice = false;
			F1 = false;
		}

		public boolean stillInStartBarcode(KeyEvent keyEvent)
		{
			return false;
		}

		public boolean isEndBarcode(KeyEvent keyEvent)
		{
			return keyEvent.getKeyChar() == '\n';
		}
	}
}
