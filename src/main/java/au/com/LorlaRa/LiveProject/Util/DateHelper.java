/*
 * Converts between the app's fixed text date format and Calendar or Date. It also shifts a
 * Calendar between local time and GMT using the device zone's offset, and builds day labels and
 * comparisons for display. Each call makes a new SimpleDateFormat, since that class keeps internal
 * state and is not thread-safe. This lets the static methods run on any thread.
 */
package au.com.LorlaRa.LiveProject.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates are stored and sent as "yyyy-MM-dd HH:mm:ss" (MY_DATE_FORMAT), which sorts as text.
 */
public class DateHelper {

	public static final String MY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns null when the string is null or not in MY_DATE_FORMAT.
	 */
	public static Calendar getMyDateFromString(String dateString) {
		if (dateString == null) {
			return null;
		}
		try {
			// Locale.US keeps the digits ASCII whatever the device language, so stored text always
			// parses the same way. The parser is lenient by default: an out-of-range field such as
			// month 13 rolls into the next year instead of failing.
			Date date = new SimpleDateFormat(MY_DATE_FORMAT, Locale.US).parse(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (ParseException e) {
			Ulti.log("DateHelper: cannot parse date '" + dateString + "'");
			return null;
		}
	}

	public static String getMyStringFromDate(Date date) {
		return new SimpleDateFormat(MY_DATE_FORMAT, Locale.US).format(date);
	}

	public static String getMyStringFromCalendar(Calendar cal) {
		return getMyStringFromDate(cal.getTime());
	}

	/**
	 * Returns a copy whose fields read the GMT time of the given local time; the argument is left
	 * as it is.
	 */
	public static Calendar convertLocalToGMT(Calendar cal) {
		if (cal == null) {
			return null;
		}
		Calendar result = (Calendar) cal.clone();
		// Subtracts the zone offset at that instant. In a zone at +10:00, fields reading 18:00
		// come out as 08:00. The offset is taken at the original instant, not at the result.
		result.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(cal.getTimeInMillis()));
		return result;
	}

	/**
	 * Returns a copy whose fields read the local time of the given GMT time; the argument is left
	 * as it is, so the same date can be converted more than once.
	 */
	public static Calendar convertGMTToLocal(Calendar cal) {
		if (cal == null) {
			return null;
		}
		Calendar result = (Calendar) cal.clone();
		// Adds the offset: in a zone at +10:00, fields reading 08:00 come out as 18:00.
		result.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(cal.getTimeInMillis()));
		return result;
	}

	/**
	 * Formats for display in the device's language.
	 */
	public static String getStringFromDate(Date date, String pattern) {
		// The device locale gives month and day names in the device's language. The result is for
		// display only and cannot be read back by getMyDateFromString.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * True when first is earlier than second. Either one not being a date gives false.
	 */
	public static boolean checkCalStringIsBefore(String first, String second) {
		Calendar cal1 = getMyDateFromString(first);
		Calendar cal2 = getMyDateFromString(second);
		// A null or unparsable side gives false instead of an exception, so a false result can
		// mean either "not earlier" or "not a date".
		if (cal1 == null || cal2 == null) {
			return false;
		}
		return cal1.before(cal2);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		// Both year and day of year must match. DAY_OF_YEAR alone would treat the same calendar
		// day in two different years as equal.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * "TODAY" or "YESTERDAY" for a date on those days, "" for any other day.
	 */
	public static String getTodayYesterday(Calendar cal) {
		Calendar day = Calendar.getInstance();
		if (isSameDay(cal.getTime(), day.getTime())) {
			return "TODAY";
		}
		// Calendar.add rolls across the year boundary, so on the first day of a year this gives
		// the last day of the previous year.
		day.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(cal.getTime(), day.getTime())) {
			return "YESTERDAY";
		}
		return "";
	}
}
