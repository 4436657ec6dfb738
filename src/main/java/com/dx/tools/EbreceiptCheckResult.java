/*
 * Holds one receipt's ticket-to-seat assignments, keyed by ticket ID in insertion order, together
 * with its date, row label and mail address. equals and hashCode rest on id alone, so two results
 * with different seats are equal; compare is what checks the seat values. list and toString render
 * the seats in insertion order, toString as a semicolon-separated row padded to a given column
 * count, such as one taken from getColumns.
 */
package com.dx.tools;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class EbreceiptCheckResult implements Serializable {

	private long id;
	private String mailadr;
	private Date date;
	private String rad;
	/**
	 * Maps ticket ID to seat number; insertion order drives list and toString output, and a
	 * repeated ticket ID replaces the earlier seat without moving its position.
	 */
	private LinkedHashMap<Long, Integer> map = new LinkedHashMap<Long, Integer>();

	public EbreceiptCheckResult(Date date, String rad, long id, long ticketID, int sete, String mailadr) {
		this.date = date;
		this.rad = rad;
		this.id = id;
		this.mailadr = mailadr;
		map.put(ticketID, sete);
	}

	public void add(long ticketID, int sete) {
		map.put(ticketID, sete);
	}

	public Date getDate() {
		return date;
	}

	public String getMailadr() {
		return mailadr;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof EbreceiptCheckResult)) return false;

		EbreceiptCheckResult that = (EbreceiptCheckResult) o;

		if (id != that.id) return false;

		return true;
	}

	public int hashCode() {
		// Folds the long's upper and lower 32 bits together, consistent with equals on id.
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * Walks only this result's tickets and returns false on the first seat mismatch, true if all
	 * match. Tickets present only in the other result are ignored, and a ticket absent from the
	 * other map yields null there, so intValue throws NullPointerException.
	 */
	public boolean compare(EbreceiptCheckResult ebreceiptCheckResult) {
		Set<Long> ticketIDs = map.keySet();
		Iterator<Long> longIterator = ticketIDs.iterator();
		while(longIterator.hasNext()){
			Long ticketID = longIterator.next();
			if(map.get(ticketID).intValue() != ebreceiptCheckResult.map.get(ticketID).intValue()){
				return false;
			}
		}
		return true;
	}

	public String list() {
		StringBuffer buffer = new StringBuffer();
		Collection<Integer> values = map.values();
		int ant = 0;
		Iterator<Integer> integerIterator = values.iterator();
		while(integerIterator.hasNext()){
			Integer integer = integerIterator.next();
			buffer.append(String.valueOf(integer));
			if(integerIterator.hasNext()){
				buffer.append(",");
			}
			ant++;
		}
		return buffer.toString();
	}

	public String toString(int columns) {
		// A rad containing "String" is used as-is, otherwise it gets the prefix "Rad "; e.g. rad
		// "3" with seats 5 and 6 and columns 4 gives "Rad 3;5;6;;".
		StringBuffer buffer = new StringBuffer((rad.contains("String") ? rad : "Rad " + rad) + ";");
		Collection<Integer> values = map.values();
		int ant = 0;
		Iterator<Integer> integerIterator = values.iterator();
		while(integerIterator.hasNext()){
			Integer integer = integerIterator.next();
			buffer.append(String.valueOf(integer));
			if(integerIterator.hasNext()){
				buffer.append(";");
			}
			ant++;
		}
		// pad with empty columns up to the requested width
		for(int i=ant;i<columns;i++){
			buffer.append(";");
		}
		return buffer.toString();
	}

	public int getColumns() {
		return map.size();
	}
}
