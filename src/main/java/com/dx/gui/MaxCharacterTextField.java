package com.dx.gui;

/**
 * Sets up a maximum number of characters
 */
public class MaxCharacterTextField extends VerifyInputTextField {
	private int maxChar;
	
	public MaxCharacterTextField(int number) {
		maxChar = number;
	}
	
	/**
	 * Called with the text as it would be after the edit; equal to maxChar is still accepted.
	 */
	protected boolean willAccept(String newTxt) {
		return newTxt.length() <= maxChar;
	}
}
