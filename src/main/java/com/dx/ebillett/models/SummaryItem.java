/*
 * One line of a purchase summary for a show and one of its categories, with quantity read from
 * TransactionManager on every call.
 */
package com.dx.ebillett.models;

public class SummaryItem {
	private Show show;
	private Category category;

	public SummaryItem(Show show, Category category) {
		this.category = category;
		this.show = show;
	}

	public String getShow() {
		return show.getTittel();
	}

	public String getCategory() {
		return TransactionManager.getInstance().getAntall(category) + " " + category.getTekst();
	}

	public float getSubtotal() {
		// With 3 tickets at 150.0 this returns 450.0.
		return TransactionManager.getInstance().getAntall(category) * category.getPrice();
	}
}
