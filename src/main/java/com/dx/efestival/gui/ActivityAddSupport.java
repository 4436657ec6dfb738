package com.dx.efestival.gui;

import com.dx.common.Util;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonBusy;
import com.dx.gui.CalendarActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityAddSupport {

	/**
	 * Row status used by the dialog: ERR rows are excluded when saving and WARN rows are included.
	 */
	static enum Status {
		OK, WARN, ERR
	}

	public static List<CalendarActivity> getOverlappingActivities(Person person,
			Activity activity) {
		return getOverlappingActivities(person, activity.getTidFra(),
				activity.getTidTil());
	}

	/**
	 * Collects both the person's assigned activities and the person's busy periods from the cache,
	 * then keeps those that overlap from to to.
	 */
	public static List<CalendarActivity> getOverlappingActivities(Person person,
			Date from, Date to) {

		ArrayList<CalendarActivity> list = new ArrayList<CalendarActivity>();

		/** Henter persons aktiviteter */
		List<ActivityPerson> activityPersons = EfestivalCache.getInstance()
				.getActivities(person);

		if (activityPersons != null) {
			list.addAll(activityPersons);
		}

		/** Henter persons opptatte perioder */
		List<PersonBusy> personBusies = EfestivalCache.getInstance()
				.getPersonBusyList(person);

		if (personBusies != null) {
			list.addAll(personBusies);
		}

		/** Finner de som overlapper hvis noen */
		ArrayList<CalendarActivity> ret = new ArrayList<CalendarActivity>();

		for (int i = 0; i < list.size(); i++) {
			CalendarActivity activity = list.get(i);

			/**
			 * Hvis "fra" eller "til" er innenfor en aktivitet, DER start- og
			 * endtidspunkt ikke er helt samme
			 */
			if ((Util.getSeconds(from) >= Util.getSeconds(activity
					.getActivityStart()) && Util.getSeconds(from) < Util
					.getSeconds(activity.getActivityEnd()))
					|| (Util.getSeconds(to) > Util.getSeconds(activity
							.getActivityStart()) && Util.getSeconds(to) <= Util
							.getSeconds(activity.getActivityEnd()))) {

				ret.add(activity);

			} else if (Util.getSeconds(from) < Util.getSeconds(activity
					.getActivityEnd())
					&& Util.getSeconds(to) > Util.getSeconds(activity
							.getActivityEnd())) {
				ret.add(activity);
			}
		}

		return ret;
	}

	/**
	 * Finner en periode innenfor aktiviteten som unngår de overlappende
	 * aktivitetene, eller null hvis det ikke er mulig.
	 */
	public static Period getPeriod(List<CalendarActivity> overLapping,
			Activity activity) {

		Date fra = null;
		Date til = null;

		for (int i = 0; i < overLapping.size(); i++) {
			CalendarActivity overlappingActivity = overLapping.get(i);

			/** Hvis acitvity starter før en overlappende. */
			if (activity.getTidFra().getTime() < overlappingActivity
					.getActivityStart().getTime()) {

				// The activity starts before this overlap, so the free span ends where the overlap
				// begins.
				if (til == null || overlappingActivity.getActivityStart().getTime() < til.getTime()) {
					til = overlappingActivity.getActivityStart();
				}

				/**
				 * Hvis start er etter en overlappende men aktiviteten slutter
				 * etter en overlappende
				 */
			} else if (activity.getTidTil().getTime() > overlappingActivity
					.getActivityEnd().getTime()) {

				// The overlap starts at or before the activity, so the free span begins where the
				// overlap ends.
				if (fra == null || overlappingActivity.getActivityEnd().getTime() > fra.getTime()) {
					fra = overlappingActivity.getActivityEnd();
				}

			} else {
				/** IKKE MULIG Å LØSE PROBLEMET */
				return null;
			}
		}
		
		return new Period(fra, til);
	}

	/**
	 * Holder på periodeverdier
	 */
	public static class Period {
		public Date from;
		public Date to;

		public Period(Date from, Date to) {
			this.from = from;
			this.to = to;
		}
	}
}
