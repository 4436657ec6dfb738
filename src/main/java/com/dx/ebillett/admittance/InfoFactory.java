/*
 * Maps each admittance outcome to the fixed Norwegian guidance message shown for it; the map is
 * built once in a static initializer and read through getEntry().
 */
package com.dx.ebillett.admittance;

import java.util.HashMap;

public class InfoFactory {
	/**
	 * Outcomes of a scan or a search; the first four are the states that the ticket entry reports
	 * after a ticket-number lookup.
	 */
	public enum Info {
		SCAN_OK, TICKET_USED, TICKET_ANNULLED, NOT_FOUND, SEARCH_RESULT_OK, SEARCH_RESULT_FAILED
	};

	/**
	 * All six Info values get an entry, so getEntry() returns null only for a null argument.
	 */
	private static HashMap<Info,HtmlEntry> map = new HashMap<Info,HtmlEntry>();
	
	static {
		map.put(Info.SCAN_OK, new HtmlEntry("Billetter ok", "Billetten(e) som er verifisert er gyldige og er nå registrert som brukt. Personen med billetten kan slippes inn."));
		// Body markup such as <p> and <b> passes through HtmlEntry unchanged.
		map.put(Info.TICKET_USED, new HtmlEntry("Billett brukt", "<p>En eller flere av billettene er brukt. Be personen om å vise frem kort og dra dette i kortleseren eller skriv inn de siste 4 sifrene i kortnummeret tastaturet til høyre.</p><p>Det kan være at det er flere enn en billett på kjøpet og at det har blitt forbytning slik at det finnes ledig billett igjen som kan brukes.</p><p><b>Dersom det ikke finnes ubrukte billetter kan ikke personen slippes inn.</b></p>"));
		map.put(Info.TICKET_ANNULLED, new HtmlEntry("Billett annullert", "<p>En eller flere av billettene er annullert. Be personen om å vise frem kort og dra dette i kortleseren eller skriv inn de siste 6 sifrene i kortnummeret tastaturet til høyre.</p><p>Det kan være at det er bare en billett som er annullert og at det finnes flere billetter som ikke er det.</p><p><b>Dersom det ikke finnes gyldige billetter kan ikke personen slippes inn.</b></p>"));
		map.put(Info.NOT_FOUND, new HtmlEntry("Ugyldig billett", "<p>En eller flere av billettene er ikke gyldig, eller til et annet arrangement en det som kontrolleres nå. Be personen om å vise frem kort og dra dette i kortleseren eller skriv inn de siste 6 sifrene i kortnummeret tastaturet til høyre.</p><p>Det kan være at personen har tatt med feil billett.</p><p><b>Dersom det ikke finnes gyldige billetter kan ikke personen slippes inn.</b></p>"));
		map.put(Info.SEARCH_RESULT_OK, new HtmlEntry("Funnet billett(er)", "Det er funnet billetter, trykk på de som er gyldige for å slippe dem inn"));
		// Search failure has an empty header but the same body as NOT_FOUND.
		map.put(Info.SEARCH_RESULT_FAILED, new HtmlEntry("", "<p>En eller flere av billettene er ikke gyldig, eller til et annet arrangement en det som kontrolleres nå. Be personen om å vise frem kort og dra dette i kortleseren eller skriv inn de siste 6 sifrene i kortnummeret tastaturet til høyre.</p><p>Det kan være at personen har tatt med feil billett.</p><p><b>Dersom det ikke finnes gyldige billetter kan ikke personen slippes inn.</b></p>"));
	}

	/**
	 * Returns the shared HtmlEntry instance, so every caller receives the same object.
	 */
	public static HtmlEntry getEntry(Info info) {
		return map.get(info);
	}
}
