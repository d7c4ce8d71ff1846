/*
 * Static date helpers built on GregorianCalendar: month end, previous day, and clamping a date to
 * a fixed year range at the end of the day.
 */
package com.norvimex.fwk.util.file4690.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utilitarios para manejo de Date
 */
public class DateUtilities {

	protected DateUtilities() {
	}

	/**
	 * Parses the text with the given pattern and delegates; text that does not match throws
	 * ParseException.
	 */
	public static Date getLastDayOfMonth(final String _formatString, final String _dateString) throws ParseException {
		final SimpleDateFormat _simpleDateFormat = new SimpleDateFormat(_formatString); // "yyyyMMdd"
		final Date _date = _simpleDateFormat.parse(_dateString);
		return getLastDayOfMonth(_date);
	}

	/**
	 * Moves to the next month, goes to its first day and steps back one day. For 31 January,
	 * adding a month gives the last day of February, day 1 gives 1 February, and minus one gives
	 * 31 January. The time of day is kept.
	 */
	public static Date getLastDayOfMonth(final Date _date) {
		final Calendar _calendar = new GregorianCalendar();
		_calendar.setTime(_date);
		_calendar.add(Calendar.MONTH, 1);
		_calendar.set(Calendar.DATE, 1);
		_calendar.add(Calendar.DATE, -1);
		return _calendar.getTime();
	}

	public static Date getPreviousDay(final Date _date) {
		final Calendar _calendar = new GregorianCalendar();
		_calendar.setTime(_date);
		_calendar.add(Calendar.DATE, -1);
		return _calendar.getTime();
	}

	/**
	 * A year after 2020 or before 1980 is replaced by 2020, and the time is set to 23:59:59 while
	 * milliseconds are kept. For example, 5 March 1975 becomes 5 March 2020 at 23:59:59. Null is
	 * returned unchanged.
	 */
	public static Date validateMaximunDate(Date _date) {
		if (_date != null) {
			final Calendar _calendar = new GregorianCalendar();
			_calendar.setTime(_date);
			if (_calendar.get(Calendar.YEAR) > 2020 || _calendar.get(Calendar.YEAR) < 1980)
				_calendar.set(Calendar.YEAR, 2020);
			_calendar.set(Calendar.HOUR_OF_DAY, 23);
			_calendar.set(Calendar.MINUTE, 59);
			_calendar.set(Calendar.SECOND, 59);
			_date = _calendar.getTime();
		}
		return _date;
	}

	/**
	 * Prints the month end of args[0], parsed with args[1] or "yyyyMMdd" when no second argument
	 * is given.
	 */
	public static void main(final String _args[]) {
		String _formato;
		if (_args.length > 1)
			_formato = _args[1];
		else
			_formato = "yyyyMMdd";

		try {
			System.out.println(getLastDayOfMonth(_formato, _args[0]));
		} catch (final ParseException _parseException) {
			System.out.println("Formato de fecha no valido !!!");
		}
	}
}
