/*
 * Declares an empty class with no fields, methods or explicit supertype.
 */
package com.dx.ebillett.printer;

public class UsbPipeOutputStream {
}
