package com.dx.gui;

/**
 * Text field that takes only a whole number, or a decimal number when floating is allowed
 * (comma or period as separator).
 */
public class VerifyNumberTextField extends VerifyInputTextField {

	private boolean allowFloating;

	public VerifyNumberTextField() {
		super();
	}

	public void setAllowFloating(boolean allowFloating) {
		this.allowFloating = allowFloating;
	}

	public boolean isAllowFloating() {
		return allowFloating;
	}

	protected boolean willAccept(String newText) {
		// Partial input such as "", "-" or "1," is accepted so numbers can be typed one character
		// at a time.
		return newText.matches(allowFloating ? "-?\\d*([.,]\\d*)?" : "-?\\d*");
	}

	/**
	 * The number in the field: a Long for whole numbers, a Double otherwise; null when empty or
	 * not a number.
	 */
	public Number getValue() {
		// Commas become periods so Double.valueOf can read a decimal comma.
		String text = getText().trim().replace(',', '.');
		try {
			// Text such as "-" or "." matches neither pattern and gives null.
			if (text.matches("-?\\d+")) {
				return Long.valueOf(text);
			}
			if (text.matches("-?(\\d+\\.\\d*|\\.\\d+)")) {
				return Double.valueOf(text);
			}
		} catch (NumberFormatException e) {
			// too long for a Long
			return Double.valueOf(text);
		}
		return null;
	}

	/**
	 * Shows the value; a whole value is shown without decimals. Null empties the field.
	 */
	public void setValue(Number value) {
		String text;
		if (value == null) {
			text = "";
		} else if (value.doubleValue() == Math.rint(value.doubleValue()) && !Double.isInfinite(value.doubleValue())) {
			text = String.valueOf(value.longValue());
		} else {
			text = value.toString();
		}
		// Bypasses checking, because toString can give text such as "1.0E10" that willAccept
		// refuses.
		setTextUnverified(text);
	}
}
