/*
 * Defines a one-method callback interface that passes a string to its implementer.
 */
package com.dx.ebillett.scanner;

public interface WedgeScannerListener {

	void scan(String string);

}
