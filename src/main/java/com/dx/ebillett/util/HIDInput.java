/*
 * Tells the keyboard manager which key events begin, prolong and end a barcode.
 */
package com.dx.ebillett.util;

import java.awt.event.KeyEvent;

public interface HIDInput {
	
	public boolean isStartBarcode(KeyEvent e);
	public boolean stillInStartBarcode(KeyEvent e);
	public boolean isEndBarcode(KeyEvent e);
}
