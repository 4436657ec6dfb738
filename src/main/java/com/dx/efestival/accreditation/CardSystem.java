/*
 * Holds the card type chosen at startup and passes it on to AccreditationCardModel and
 * CardVariableElementFactory. initiate must run before getInstance, which otherwise throws
 * IllegalStateException; calling initiate again replaces the instance.
 */
package com.dx.efestival.accreditation;

/**
 * Singleton for å senter komponenter som initieres forskjellig for akkrediterings-kort og billetter.
 * 
 */
public class CardSystem {
	private Card.Type type;
	private static CardSystem instance;
	
	private CardSystem(Card.Type type) {
		this.type = type;
	}

	public static void initiate(Card.Type type) {
		instance = new CardSystem(type);
		AccreditationCardModel.initiate(type);
		CardVariableElementFactory.initiate(type);
	}

	public static CardSystem getInstance() {
		if (instance == null)
			throw new IllegalStateException("CardSystem was not initiated");
		return instance;
	}
	
	public Card.Type getType() {
		return type;
	}
}
