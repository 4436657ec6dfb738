/*
 * A Swing text field that only lets numeric keystrokes through and returns its text as a Long,
 * Integer, Float or Double, chosen by one of four type constants. keyPressed decides for each key
 * whether it is allowed, checking the text it would produce against a pluggable Constraint.
 * keyTyped then drops the character if it was judged illegal. getValue parses the current text by
 * the same type, turning a comma into a period for the decimal types. Constraints come from a spec
 * string whose format depends on the type, or are set directly.
 */
package com.dx.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class NumberTextField extends JTextField {
	/**
	 * Chooses whether comma and period keys are allowed and which parser getValue uses; setType
	 * changes it without rebuilding the constraint.
	 */
	private int numberType;

	/**
	 * Starts as a NoConstraint from the type-only constructor, so every digit passes until a spec
	 * string or Constraint is set.
	 */
	private Constraint constraint;

	public NumberTextField(int type) {
		super(10);

		constraint = parseConstraint(null, type);
		addKeyListener(new KeyAdapter() {
			// Written in keyPressed and read in keyTyped for the same keystroke, which works
			// because the pressed event arrives before the typed event.
			private boolean legalKey;

			public void keyPressed(KeyEvent e) {

				switch (e.getKeyCode()) {
				case KeyEvent.VK_DELETE:
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_TAB:
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_RIGHT:
					legalKey = true;
					break;
				case KeyEvent.VK_0:
				case KeyEvent.VK_1:
				case KeyEvent.VK_2:
				case KeyEvent.VK_3:
				case KeyEvent.VK_4:
				case KeyEvent.VK_5:
				case KeyEvent.VK_6:
				case KeyEvent.VK_7:
				case KeyEvent.VK_8:
				case KeyEvent.VK_9:
				case KeyEvent.VK_NUMPAD0:
				case KeyEvent.VK_NUMPAD1:
				case KeyEvent.VK_NUMPAD2:
				case KeyEvent.VK_NUMPAD3:
				case KeyEvent.VK_NUMPAD4:
				case KeyEvent.VK_NUMPAD5:
				case KeyEvent.VK_NUMPAD6:
				case KeyEvent.VK_NUMPAD7:
				case KeyEvent.VK_NUMPAD8:
				case KeyEvent.VK_NUMPAD9:
					// A digit passes only if the text with that digit inserted at the caret still
					// satisfies the constraint.
					legalKey = constraint.accept(buildText(e.getKeyChar()));
					break;
				case KeyEvent.VK_COMMA:
				case KeyEvent.VK_DECIMAL:
					// A comma or numpad decimal is allowed only in float or double fields, only
					// when no comma is present yet, and never at position 0, so a separator always
					// follows at least one character.
					legalKey = getText().indexOf(",") == -1
							&& (numberType == NumberTextField.DOUBLE_NUMBER || numberType == NumberTextField.FLOAT_NUMBER)
							&& getCaretPosition() > 0;
					legalKey = legalKey && constraint.accept(buildText(e.getKeyChar()));
					break;
				case KeyEvent.VK_PERIOD:
					legalKey = getText().indexOf(".") == -1
							&& (numberType == NumberTextField.DOUBLE_NUMBER || numberType == NumberTextField.FLOAT_NUMBER)
							&& getCaretPosition() > 0;
					legalKey = legalKey && constraint.accept(buildText(e.getKeyChar()));
					break;
				default:
					legalKey = false;
					break;
				}
			}

			public void keyTyped(KeyEvent e) {
				int modifiers = e.getModifiers();
				// Because && binds tighter than ||, characters typed with AltGr are always
				// consumed. Otherwise an illegal key is dropped only when it is unmodified or
				// shift-only, so Ctrl or Alt combinations still reach the field.
				if (!legalKey
						&& (modifiers == 0 || modifiers == KeyEvent.SHIFT_MASK)
						|| modifiers == KeyEvent.ALT_GRAPH_MASK) {
					e.consume();
				}
			}
		});
		numberType = type;
	}

	/**
	 * Builds the text as it would read after inserting ch at the caret, for example text "125"
	 * with caret 1 and ch '7' gives "1725".
	 */
	protected String buildText(char ch) {
		int caret = getCaret().getDot();
		String text = getText();

		if (caret == text.length()) {
			return text + ch;
		} else {
			String t1 = text.substring(0, caret);
			String t2 = text.substring(caret);
			return t1 + ch + t2;
		}
	}

	public static final int LONG_NUMBER = 0;

	public static final int INT_NUMBER = 1;

	public static final int FLOAT_NUMBER = 2;

	public static final int DOUBLE_NUMBER = 3;

	public NumberTextField() {
		this(DOUBLE_NUMBER);
	}

	public NumberTextField(Long value) {
		this(LONG_NUMBER, null, value);
	}

	public NumberTextField(Integer value) {
		this(INT_NUMBER, null, value);
	}

	public NumberTextField(Float value) {
		this(FLOAT_NUMBER, null, value);
	}

	/**
	 * The constraint is parsed after setValue, so the initial value is never checked against it.
	 */
	public NumberTextField(int type, String constraint, Number value) {
		this(type);
		setValue(value);
		this.constraint = parseConstraint(constraint, type);
	}

	public void setConstraint(String constraint) {
		this.constraint = parseConstraint(constraint, this.numberType);
	}

	public void setConstraint(Constraint constraint) {
		this.constraint = constraint;
	}

	/**
	 * A null spec means no limit. Long and int take a plain length spec, float and double take a
	 * "digits.fraction" spec, and any other type throws.
	 */
	private Constraint parseConstraint(String constraint, int type) {
		if (constraint == null) {
			return new NoConstraint();
		} else {
			switch (type) {
			case LONG_NUMBER:
			case INT_NUMBER:
				return new IntegerConstraint(constraint);
			case FLOAT_NUMBER:
			case DOUBLE_NUMBER:
				return new FloatConstraint(constraint);
			default:
				throw new RuntimeException("No such type " + type);
			}
		}
	}

	public NumberTextField(Double value) {
		this(DOUBLE_NUMBER);
		setValue(value);
	}

	public Number getValue() {
		String text = getText();

		if (text.length() == 0) {
			return null;
		}

		// The comma becomes a period so the standard parsers accept it, so "3,5" in a double field
		// yields 3.5. Text that still isn't a valid number makes the parse call throw
		// NumberFormatException.
		if (text.indexOf(",") > 0
				&& (numberType == FLOAT_NUMBER || numberType == DOUBLE_NUMBER)) {
			text = text.replace(',', '.');
		}

		switch (numberType) {
		case LONG_NUMBER:
			return new Long(Long.parseLong(text));
		case INT_NUMBER:
			return new Integer(Integer.parseInt(text));
		case FLOAT_NUMBER:
			return new Float(Float.parseFloat(text));
		case DOUBLE_NUMBER:
			return new Double(Double.parseDouble(text));
		}

		return null;
	}

	public void setValue(Number value) {
		setText(value == null ? "" : String.valueOf(value));
	}

	public void setType(int type) {
		numberType = type;
	}

	/**
	 * Spec "5.2" allows up to five characters before the separator and two after it. An empty or
	 * missing part means Long.MAX_VALUE, which is effectively unlimited.
	 */
	private static class FloatConstraint implements Constraint {
		long number;

		long fraction;

		public FloatConstraint(String constraint) {
			if (constraint == null || constraint.length() == 0) {
				number = Long.MAX_VALUE;
				fraction = Long.MAX_VALUE;
			} else {
				int index = constraint.indexOf(".");
				if (index < 0) {
					fraction = Long.MAX_VALUE;
					number = Long.valueOf(constraint).longValue();
				} else {
					String f = constraint.substring(index + 1);
					fraction = f.length() == 0 ? Long.MAX_VALUE : Long.valueOf(
							f).longValue();

					String n = constraint.substring(0, index);
					number = n.length() == 0 ? Long.MAX_VALUE : Long.valueOf(n)
							.longValue();
				}
			}
		}

		/**
		 * The part before the first period, or else the first comma, is checked against number and
		 * the part after it against fraction. With spec "5.2", "123.456" is rejected because "456"
		 * has three characters.
		 */
		public boolean accept(String value) {
			int index = value.indexOf(".");
			if (index < 0) {
				index = value.indexOf(",");
			}

			String n;
			if (index >= 0) {
				String f = value.substring(index + 1);
				if (f.length() > fraction) {
					return false;
				}

				n = value.substring(0, index);
			} else {
				n = value;
			}

			if (n.length() > number) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Limits the total text length, sign included, so spec "4" accepts "1234" but rejects "12345".
	 */
	private static class IntegerConstraint implements Constraint {
		long number;

		public IntegerConstraint(String constraint) {
			if (constraint == null || constraint.length() == 0) {
				number = Long.MAX_VALUE;
			} else {
				number = Long.valueOf(constraint).longValue();
			}
		}

		public boolean accept(String value) {
			return value.length() <= number;
		}
	}

	private static class NoConstraint implements Constraint {
		public boolean accept(String value) {
			return true;
		}
	}

	public interface Constraint {
		boolean accept(String value);
	}
}
