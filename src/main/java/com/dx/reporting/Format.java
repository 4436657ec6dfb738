package com.dx.reporting;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Format {
	private DateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
	private DateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	private DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
	public Format() {
	}
	public String formatDate(Date d) {
		if (d == null) {
			return "";
		}
		return dateFormatter.format(d);
	}

	public String lowercase(String s) {
		return s.toLowerCase();
	}

	public String uppercase(String s) {
		return s.toUpperCase();
	}

	public String formatTime(Date d) {
		if (d == null) {
			return "";
		}
		try {
			return timeFormatter.format(d);
		} catch (Exception e) {
			return "";
		}
	}

	public String format(Date d, String pattern) {
		if (d == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(d);
	}

	public String format(Number number) {
		return format(number, 0);
	}

	public String dbFormat(Date d) {
		if (d == null) {
			return "now()";
		}
		return dbFormat.format(d);
	}

	public String format(Number number, int decimals) {
		NumberFormat format = null;
		format = NumberFormat.getNumberInstance();

		format.setMaximumFractionDigits(decimals);
		format.setMinimumFractionDigits(decimals);
		try {
			return format.format(number);
		} catch (Exception e) {
			e.printStackTrace();
			return format.format(0);
		}
	}

}
