/*
 * Links a from and a to date field so that moving the start moves the end by the remembered gap,
 * while moving the end before the start pulls the start back by that gap. The gap is taken at
 * construction, updated whenever the end is set at or after the start, and recomputed by reset.
 * stopHandling and startHandling suspend and resume the linkage, and cleanup detaches both
 * listeners.
 */
package com.dx.gui;

import java.util.Date;

/**
 *  Keeps a From/To date/time pair in sync, as long as the end is after the start, 
 *  otherwise it will update the from
 */
public class FromToDateTimeFieldHandler implements DateTimeListener {
	private DateFieldInterface from, to;
	/**
	 * Gap in milliseconds, end minus start, e.g. 09:00 to 10:30 gives 5400000.
	 */
	private long diff;
	/**
	 * Cleared while this handler sets from itself, so the resulting from event is ignored.
	 */
	private boolean handleDateTimeChange = true;
	
	public FromToDateTimeFieldHandler(DateFieldInterface from, DateFieldInterface to) {
		this.from = from;
		this.to = to;
		// Both fields must already hold dates here.
		diff = to.getDate().getTime()-from.getDate().getTime();
		from.addDateTimeListener(this);
		to.addDateTimeListener(this);
	}

	@Override
	public void dateTimeChanged(Object source) {
		if (handleDateTimeChange && ((DateFieldInterface)source).getDate() != null) {
			if (source == from) {							
				if (to.getDate() == null) {
					to.setDate(from.getDate());
				} else {
					// E.g. from moved to 13:00 with a 90-minute gap sets to to 14:30; the to event
					// that follows recomputes diff, which stays 90 minutes.
					to.setDate(new Date(from.getDate().getTime() + diff));
				}
			} else if (from.getDate() != null){				
				// Here the source is the to field, checked non-null above; e.g. to set to 08:00
				// while from is 09:00 with a 90-minute gap sets from to 06:30 and keeps the gap.
				if (to.getDate().getTime() < from.getDate().getTime()) { // to < from, set from
					handleDateTimeChange = false;
					if (from.getDate() == null) {
						from.setDate(to.getDate());
					} else {
						from.setDate(new Date(to.getDate().getTime() - diff));
					}					
					handleDateTimeChange = true;
				}  else { // update diff
					diff = to.getDate().getTime()-from.getDate().getTime();
				}
			}
		}
		
		System.out.println(diff);
	}
	
	public void startHandling() {
		handleDateTimeChange = true;
	}
	
	public void stopHandling() {
		handleDateTimeChange = false;
	}
	
	public void reset() {
		if (from.getDate() != null && to.getDate() != null) {
			diff = to.getDate().getTime()-from.getDate().getTime();	
		} else {
			// Without both dates the gap is zero, so a later start change copies the start into
			// the end.
			diff = 0;
		}
	}
	
	public void cleanup() {
		from.removeDateTimeListener(this);
		to.removeDateTimeListener(this);
	}
}
