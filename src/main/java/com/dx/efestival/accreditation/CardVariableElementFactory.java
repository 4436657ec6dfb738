/*
 * Creates the variable element class that matches the type set by initiate, falling back to
 * accreditation when no type was set.
 */
package com.dx.efestival.accreditation;

public class CardVariableElementFactory {
	private static Card.Type type;
	
	public static void initiate(Card.Type type) {
		CardVariableElementFactory.type = type;
	}
	
	public static CardVariableElement create() {
		if (type == null)
			type = Card.Type.ACCREDITATION;
		switch (type) {
		case TICKET:
			return new TicketVariableElement();
		default:
			return new AccreditationVariableElement();
		}
	}

	/**
	 * Any element that is not an AccreditationVariableElement, null included, is reported as
	 * TICKET.
	 */
	public static Card.Type getType(CardVariableElement element) {
		if (element instanceof AccreditationVariableElement)
			return Card.Type.ACCREDITATION;
		return Card.Type.TICKET;
	}

	public static Class<? extends CardElement> getTypeClass() {
		return type == Card.Type.TICKET ? TicketVariableElement.class : AccreditationVariableElement.class;
	}
}
