/*
 * Filters keystrokes in a text field so digits, editing keys and, for float and double types, a
 * decimal separator are typed, and parses the text as Long, Integer, Float or Double. keyPressed
 * judges each key and stores the verdict in a flag that the following keyTyped reads to consume
 * the character, so the two events must arrive in that order. A Constraint limits digits before
 * and after the separator, checked against the text as it would read with the key inserted at the
 * caret.
 */
package com.dx.gui;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class NumberTextField extends JTextField {
	/**
	 * Type codes held in numberType; they pick the parser in getValue and the Constraint class
	 * that parseConstraint builds.
	 */
	public static final int LONG_NUMBER = 0;
	public static final int INT_NUMBER = 1;
	public static final int FLOAT_NUMBER = 2;
	public static final int DOUBLE_NUMBER = 3;	
	
	private int numberType;
    private Constraint constraint;

    /**
     * Used whenever no constraint string is given.
     */
    private static class NoConstraint implements Constraint {
        public boolean accept(String str) {
            return true;
        }
    }

    /**
     * Limits the total text length; null or empty allows any length. With "5", "12345" passes and
     * "123456" fails.
     */
    private static class IntegerConstraint implements Constraint {
        long number;

        public IntegerConstraint(String constraint) {
            if (constraint == null || constraint.length() == 0) {
                number = Long.MAX_VALUE;
            } else {
                number = Long.valueOf(constraint);
            }
        }

        public boolean accept(String str) {
            return str.length() <= number;
        }
    }
    /**
     * Reads "integer.fraction" limits, where an empty side means no limit. With "3.2", "123.45"
     * passes while "123.456" and "1234" fail; "3." limits only the integer part and a string with
     * no dot limits only that part.
     */
    private static class FloatConstraint implements Constraint {
        long number;
        long fraction;

        public FloatConstraint(String constraint) {
            if (constraint == null || constraint.length() == 0) {
                number = fraction = Long.MAX_VALUE;
            } else {
                int index = constraint.indexOf(".");
                if (index < 0) {
                    fraction = Long.MAX_VALUE;
                    number = Long.valueOf(constraint);
                } else {
                    String f = constraint.substring(index + 1);
                    fraction = (f.length() == 0 ? Long.MAX_VALUE : Long.valueOf(f));
                    String n = constraint.substring(0, index);
                    number = (n.length() == 0 ? Long.MAX_VALUE : Long.valueOf(n));
                }
            }
        }

        public boolean accept(String str) {
            int index = str.indexOf(".");
            // A dot is looked for first, and a comma counts as the separator only when there is no
            // dot.
            if (index < 0) index = str.indexOf(",");

            String n;
            if (index >= 0) {
                String f = str.substring(index + 1);
                if (f.length() > fraction) return false;
                n = str.substring(0, index);
            } else {
                n = str;
            }
            
            // Without a separator the whole text is counted as integer digits.
            if (n.length() > number) return false;
            return true;
        }
    }

    public interface Constraint {
        boolean accept(String str);
    }

    public NumberTextField(int type) {
		super(10);
        constraint = parseConstraint(null, type);
        
		addKeyListener(new KeyAdapter() {
			// Set in keyPressed and read in keyTyped for the same key.
			private boolean legalKey;

            public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_BACK_SPACE:
					case KeyEvent.VK_DELETE:
					case KeyEvent.VK_LEFT:
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_TAB:
						legalKey = true;
						break;
					case KeyEvent.VK_PERIOD:
                        // A period is allowed only if the text has no "." yet, the type is float
                        // or double, the caret is past the first position so the number never
                        // starts with a separator, and the resulting text passes the constraint.
                        legalKey = (getText().indexOf(".") == -1) && (numberType == DOUBLE_NUMBER || numberType == FLOAT_NUMBER) && getCaretPosition() > 0;
                        legalKey = legalKey && constraint.accept(buildText(e.getKeyChar()));
						break;
					case KeyEvent.VK_COMMA:
					case KeyEvent.VK_DECIMAL:
                        // Comma and keypad decimal follow the same rule, but they check for an
                        // existing "," instead.
                        legalKey = (getText().indexOf(",") == -1) && (numberType == DOUBLE_NUMBER || numberType == FLOAT_NUMBER) && getCaretPosition() > 0;
                        legalKey = legalKey && constraint.accept(buildText(e.getKeyChar()));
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
                        legalKey = constraint.accept(buildText(e.getKeyChar()));
						break;
					// Every other key, including minus and letters, is marked illegal.
					default:
						legalKey = false;
				}
			}
			public void keyTyped(KeyEvent e) {
				int modifiers = e.getModifiers();
				// Precedence makes this (illegal key with no modifier or only Shift) or AltGr
				// alone, so AltGr characters are always consumed while illegal keys typed with
				// Ctrl or Alt pass through.
				if(!legalKey && (modifiers==0 || modifiers==InputEvent.SHIFT_MASK) || modifiers==InputEvent.ALT_GRAPH_MASK) {
					e.consume();
				}
			}
		});
		
		// Assigned after the listener is added; this is harmless because the listener reads
		// numberType only when keys arrive.
		numberType = type;
	}

    /**
     * Returns the text with c inserted at the caret, for example text "12" with the caret at 1 and
     * '5' gives "152".
     */
    protected String buildText(char c)
    {
        int caret = getCaret().getDot();
        String text = getText();
        if (caret == text.length()) {
            return text + c;
        } else {
            String t1 = text.substring(0, caret);
            String t2 = text.substring(caret);

            return t1 + c + t2;
        }
    }

    public NumberTextField() {
		this(NumberTextField.DOUBLE_NUMBER);
	}

    public NumberTextField(Long l) {
        this(LONG_NUMBER, null, l);
    }

    public NumberTextField(Integer i) {
        this(INT_NUMBER, null, i);
    }

    public NumberTextField(Float f) {
        this(FLOAT_NUMBER, null, f);
    }

    public NumberTextField(int type, String constraint, Number value)
    {
        this(type);
        // setValue runs before the constraint is replaced, and programmatic text never goes
        // through the key filter or the constraint.
        setValue(value);
        this.constraint = parseConstraint(constraint, type);
    }

    public void setConstraint(String constraint) {
        this.constraint = parseConstraint(constraint, this.numberType);
    }

    public void setConstraint(Constraint c) {
        constraint = c;
    }

    /**
     * A null string gives NoConstraint for any type, while an empty string gives an unlimited
     * Integer or Float constraint; an unknown type with a non-null string throws.
     */
    private Constraint parseConstraint(String constraint, int type) {
        if (constraint == null) return new NoConstraint();
        switch (type) {
            case LONG_NUMBER:
            case INT_NUMBER:
                return new IntegerConstraint(constraint);

            case DOUBLE_NUMBER:
            case FLOAT_NUMBER:
                return new FloatConstraint(constraint);
        }
        throw new RuntimeException("No such type " + type);
    }

    /**
	 * Constructor NumberTextField
	 * 
	 * @param number Initial value
	 */
	public NumberTextField(Double number) {
		this(NumberTextField.DOUBLE_NUMBER);
		setValue(number);
	}
	
	/**
	 * Returns the text parsed as the configured number type
	 * @return Value or null if the field is empty
	 */
	public Number getValue() {
        String text = getText();

        if (text.length() == 0) return null;

        // For float and double, a comma after the first character becomes a dot, so "3,5" parses
        // as 3.5.
        if (text.indexOf(",") > 0 && (numberType == FLOAT_NUMBER || numberType == DOUBLE_NUMBER)) {
            text = text.replace(',', '.');
        }

        // Parse failures such as "12.5" on an INT field throw NumberFormatException to the caller.
        switch (numberType) {
            case LONG_NUMBER:
                return new Long(Long.parseLong(text));
            case INT_NUMBER:
                return new Integer(Integer.parseInt(text));
            case FLOAT_NUMBER:
                return new Float(Float.parseFloat(text));
            case DOUBLE_NUMBER:
                return new Double(Double.parseDouble(text));
            default:
                return null;
        }
    }

	public void setValue(Number value) {
		// A null value empties the field, so getValue then returns null.
		setText((value == null) ? "" : String.valueOf(value));
	}

    /**
     * Changes parsing and key rules but keeps the constraint already built for the old type.
     */
    public void setType(int type) {
        this.numberType = type;
    }
}
