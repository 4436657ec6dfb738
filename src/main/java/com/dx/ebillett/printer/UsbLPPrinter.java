/*
 * Subclasses LPPrinter without overrides, so every behaviour is inherited unchanged.
 */
package com.dx.ebillett.printer;

public class UsbLPPrinter extends LPPrinter {
}
