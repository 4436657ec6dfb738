/*
 * Named operation on a batch of sold tickets; subclasses implement doIt, which may throw any
 * exception.
 */
package com.dx.ebillett;

import com.dx.ebillett.models.TicketVar;

import java.util.List;

public abstract class SoldTicketAction {
	
	private String name;
	
	protected SoldTicketAction(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public abstract void doIt(List<TicketVar> tickets) throws Exception;
	
}
