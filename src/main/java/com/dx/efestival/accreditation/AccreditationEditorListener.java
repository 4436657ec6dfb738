/*
 * Callbacks through which the card canvas reports element selection, moves and resizes.
 */
package com.dx.efestival.accreditation;

public interface AccreditationEditorListener {
	void elementSelected(CardElement cardElement);
	void elementMoved(CardElement cardElement);
	void elementResized(CardElement element);
}
