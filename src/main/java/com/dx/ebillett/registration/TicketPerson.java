package com.dx.ebillett.registration;

import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A registered ticket holder for card printing: the person's columns ("pers_" prefix) with the
 * ticket's number, category, show, price and supplier (school) selected beside them as
 * ticket_id, ticket_category, show_title, price, category and supplier.
 */
public class TicketPerson extends Person {
	private String ticketID;
	private String ticketCategory;
	private String show;
	private String price;
	private String category;
	private String supplier;

	public TicketPerson() {
		// Person's own columns are read with the "pers_" prefix, so they can share one row with
		// the ticket columns.
		super("pers_");
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// Person's columns are read first. Each ticket column below must be in the result set, or
		// getString throws SQLException. SQL NULL stays null.
		super.loadData(result);
		ticketID = result.getString("ticket_id");
		ticketCategory = result.getString("ticket_category");
		show = result.getString("show_title");
		price = result.getString("price");
		category = result.getString("category");
		supplier = result.getString("supplier");
	}

	public String getTicketID() {
		return ticketID;
	}

	public String getTicketCategory() {
		return ticketCategory;
	}

	public String getShow() {
		return show;
	}

	public String getPrice() {
		return price;
	}

	public String getCategory() {
		return category;
	}

	public String getSupplier() {
		return supplier;
	}
}
