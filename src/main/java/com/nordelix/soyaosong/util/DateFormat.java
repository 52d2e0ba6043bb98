/*
 * Static helpers that format and parse dates, each building its own SimpleDateFormat per call so
 * callers never share a formatter. The log helpers format the current time, while getDate and
 * getExactDate read their argument as seconds since the epoch.
 */
package com.nordelix.soyaosong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {
	public static String dateToString(Date date, String formatStr) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		String dateStr = format.format(date);
		return dateStr;
	}

	public static Date stringToDate(String dateStr, String formatStr) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		Date date = null;
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When parsing fails, the stack trace is printed and null is returned.
		return date;
	}

	public static String getLogFileName() {
		return dateToString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
	}

	public static String getLogOutTime() {
		return dateToString(new Date(System.currentTimeMillis()),
				"yyyy-MM-dd HH:mm:ss:SS");
	}

	public static String getDate(String t) {
		String strDate = "";
		if (t == null) {
			return strDate;
		}
		// Only null input yields an empty string; blank or non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		long l = Long.parseLong(t.trim());
		Date date = new Date(l);
		// This replaces the constructor's value, scaling seconds to milliseconds: "90" becomes
		// 90000 ms.
		date.setTime(l * 1000);
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy年MM月dd日");
		strDate = simpledateformat.format(date);
		return strDate;
	}

	public static String getExactDate(String t) {
		String strDate = "";
		if (t == null) {
			return strDate;
		}
		long l = Long.parseLong(t.trim());
		Date date = new Date(l);
		date.setTime(l * 1000);
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		strDate = simpledateformat.format(date);
		return strDate;
	}
}
