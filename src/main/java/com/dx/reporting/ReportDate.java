package com.dx.reporting;

import com.dx.common.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class ReportDate {
	private GregorianCalendar calendar = new GregorianCalendar();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	
	public String getPeriodDescription(String period) {
		StringTokenizer tokens = new StringTokenizer(period, ".");
		switch (tokens.countTokens()) {
			case 3:
				int day = Integer.valueOf(tokens.nextToken());
				int mnd = Integer.valueOf(tokens.nextToken());
				String year = tokens.nextToken();
				return String.format("%d. %s %s", day, getMonth(mnd), year);

			case 2:
				mnd = Integer.valueOf(tokens.nextToken());
				year = tokens.nextToken();
				return String.format("%s %s", getMonth(mnd), year);
				
			case 1:
			case 0:
			default:
				// unknown

		}
		
		return period;
	}
	
	
	public Date getStart(String period) {
		StringTokenizer tokens = new StringTokenizer(period, ".");
		switch (tokens.countTokens()) {
			case 3:
				calendar.set(Calendar.DATE, Integer.valueOf(tokens.nextToken()));
				calendar.set(Calendar.MONTH, Integer.valueOf(tokens.nextToken()) - 1);
				calendar.set(Calendar.YEAR, Integer.valueOf(tokens.nextToken()));
				return Util.ensureDate(calendar.getTime());

			case 2:
				calendar.set(Calendar.MONTH, Integer.valueOf(tokens.nextToken()) - 1);
				calendar.set(Calendar.YEAR, Integer.valueOf(tokens.nextToken()));
				calendar.set(Calendar.DATE, 1);
				return Util.ensureDate(calendar.getTime());
				
			case 1:
			case 0:
				calendar.set(Calendar.YEAR, Integer.valueOf(tokens.nextToken()));
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				calendar.set(Calendar.DATE, 1);
				return Util.ensureDate(calendar.getTime());
			
			default:
				// unknown

		}
		
		return new Date(0L);
	}
	
	
	public Date getEnd(String period) {
		StringTokenizer tokens = new StringTokenizer(period, ".");
		switch (tokens.countTokens()) {
			case 3:
				calendar.set(Calendar.DATE, Integer.valueOf(tokens.nextToken()));
				calendar.set(Calendar.MONTH, Integer.valueOf(tokens.nextToken()) - 1);
				calendar.set(Calendar.YEAR, Integer.valueOf(tokens.nextToken()));
				return Util.ensureDate(calendar.getTime());

			case 2:
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.MONTH, Integer.valueOf(tokens.nextToken()) - 1);
				calendar.set(Calendar.YEAR, Integer.valueOf(tokens.nextToken()));
				calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				return Util.ensureDate(calendar.getTime());
				
			case 1:
			case 0:
				calendar.set(Calendar.YEAR, Integer.valueOf(tokens.nextToken()));
				calendar.set(Calendar.MONTH, Calendar.DECEMBER);
				calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				return Util.ensureDate(calendar.getTime());
				
			default:
				// unknown
				
		}
		
		return new Date(0L);
	}
	
	
	public Date parseDate(String date) {
		try {
			return dateFormat.parse(date);
			
		} catch (ParseException e) {
			return null;
		}
	}
	
	
	private String getMonth(int mnd) {
		switch (mnd) {
			case 1:  return "Januar";
			case 2:  return "Februar";
			case 3:  return "Mars";
			case 4:  return "April";
			case 5:  return "Mai";
			case 6:  return "Juni";
			case 7:  return "Juli";
			case 8:  return "Augut";
			case 9:  return "September";
			case 10: return "Oktober";
			case 11: return "November";

			case 12:
			default:
				return "Desember";
		}
	}
}
