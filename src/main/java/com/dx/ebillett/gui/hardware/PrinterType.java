package com.dx.ebillett.gui.hardware;

/**
 * Kinds of ticket printer; the name is stored in the setting "printer-type".
 */
public enum PrinterType {
	/**
	 * Only the constant name is stored, so renaming one makes saved settings fall back to
	 * ZEBRA_LP2844.
	 */
	ZEBRA_LP2844("Zebra LP2844 (seriell)"),
	ZEBRA_LP2844_USB("Zebra LP2844 (USB)"),
	ZEBRA_WINDOWS_PRINTER("Zebra via Windows-skriver"),
	WINDOWS_A4("A4 Windows-skriver");

	private final String description;

	private PrinterType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
