package com.norvimex.fwk.util.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Static helpers for time-of-day ranges, day boundaries and duration text.
 */
public class DateTimeUtils {
	
	/**
	 * Checks whether the time expression lies within the given time range.
	 * A range whose <i>from</i> time is after its <i>to</i> time spans midnight.
	 * 
	 * @param _toEvaluate the time expression to evaluate.
	 * @param _fromTime the <i>from</i> time to validate against.
	 * @param _toTime the <i>to</i> time to validate against.
	 * 
	 * @return <tt>true</tt> if the time is within the range. Otherwise, returns <tt>false</tt>.
	 * 
	 * @throws InvalidTimeExpressionException
	 */
	public static boolean validateTimeRange(String _toEvaluate, String _fromTime, String _toTime) throws InvalidTimeExpressionException {
		
        // The three parses share one calendar. getTime clears it first, so no field carries over
        // between them.
        Calendar _calendar = new GregorianCalendar();

        // All three times fall on the same cleared base day, so only the time of day is compared.
        Date _fromTimeDate = DateTimeUtils.getTime(_calendar, _fromTime);
        Date _toTimeDate = DateTimeUtils.getTime(_calendar, _toTime);
        Date _toEvaluateDate = DateTimeUtils.getTime(_calendar, _toEvaluate);

        // determine if the from time is > the to time
        // if so, then adjust the to time to be +24 hours, and the evaluation time too when it is before the from time
        int _compareVal = _fromTimeDate.compareTo(_toTimeDate);
        // A range across midnight moves the to time 24 hours later, and an evaluated time before the from
        // time too. For 22:00 to 02:00, evaluating 01:00 becomes 25:00, which lies between 22:00 and 26:00.
        if ( _compareVal > 0) {
                _calendar.setTime(_toTimeDate);
                _calendar.add(Calendar.HOUR, 24);
                _toTimeDate = _calendar.getTime();

                if (_toEvaluateDate.before(_fromTimeDate)) {
                        _calendar.clear();
                        _calendar.setTime(_toEvaluateDate);
                        _calendar.add(Calendar.HOUR, 24);
                        _toEvaluateDate = _calendar.getTime();
                }
        }

        // determine if the time to evaluation is between the boundaries
        _compareVal = _toEvaluateDate.compareTo(_fromTimeDate);
        // Both bounds are inclusive: a time equal to from or to is in range.
        if (_compareVal < 0) {
                return false;
        }

        _compareVal = _toEvaluateDate.compareTo(_toTimeDate);
        if (_compareVal > 0) {
                return false;
        }

        // all checked out.  It's in the time range.
        return true;
    }
	
	/** 
	 * Returns <tt>true</tt> if the specified date is within the range. Otherwise, returns <tt>false</tt>.
	 * 
	 * @param _date the date to evaluate.
	 * @param _dateFrom the <i>from</i> date.
	 * @param _dateTo the <i>to</i> date.
	 * 
	 * @return Returns <tt>true</tt> if the specified date is within the range. Otherwise, returns <tt>false</tt>.
	 */
	public static boolean inTimeRange(Date _date, Date _dateFrom, Date _dateTo) {
		// Inclusive at both ends, comparing exact millisecond instants.
		return ((_dateFrom.before(_date) == true || _dateFrom.equals(_date) == true) &&
				(_dateTo.after(_date) == true || _dateTo.equals(_date) == true));
	}

	/**
	 * Returns a <tt>Date</tt> object for the specified time expression.
	 * 
	 * @param _calendar the calendar to be used.
	 * @param _timeExpression the time expression.
	 * 
	 * @return a <tt>Date</tt> object.
	 * 
	 * @throws InvalidTimeExpressionException
	 */
	public static Date getTime(Calendar _calendar, String _timeExpression) throws InvalidTimeExpressionException {
		
		try {
			// Clearing drops the current date, time and milliseconds, so only the parsed fields
			// are set.
			_calendar.clear();
			
		    // Expects "HH:mm" or "HH:mm:ss". Seconds default to 0, and any tokens after the third
		    // are ignored.
		    StringTokenizer _stringTokenizer =new StringTokenizer(_timeExpression, ":");
			
			_calendar.set(Calendar.HOUR, Integer.parseInt(_stringTokenizer.nextToken()));
			_calendar.set(Calendar.MINUTE, Integer.parseInt(_stringTokenizer.nextToken()));
			if (_stringTokenizer.hasMoreTokens() == true) {
				_calendar.set(Calendar.SECOND,  Integer.parseInt(_stringTokenizer.nextToken()));
		    }
			else {
				_calendar.set(Calendar.SECOND, 0);
			}
			
			return _calendar.getTime();
		}
		catch (Exception _exception) { 
			// Every failure becomes this exception with no message or cause. That includes a
			// missing minutes token, a non-numeric part or a null expression.
			throw new InvalidTimeExpressionException();
		}
    }
	
	/**
	 *  Returns the last Minute of the day for the specified date.
	 * 
	 * @param _date the date.
	 * 
	 * @return the last Minute of the day for the specified date.
	 */
	public static Date getLastMinuteDate(Date _date) {
		
		Calendar _calendarTo = new GregorianCalendar();
		_calendarTo.setTime(_date);

		// Gives 23:59:59.999 of the same day in the default time zone.
		_calendarTo.set(Calendar.HOUR_OF_DAY, 23);
		_calendarTo.set(_calendarTo.MINUTE, 59);
		_calendarTo.set(Calendar.SECOND, 59);
		_calendarTo.set(Calendar.MILLISECOND, 999);
		
		return _calendarTo.getTime();
	}
	
	/**
	 * Returns the first Minute of the day for the specified date. 
	 * 
	 * @param _date the date.
	 * 
	 * @return the first Minute of the day for the specified date.
	 */
	public static Date getFirstMinuteDate(Date _date) {
		
		Calendar _calendarFrom = new GregorianCalendar();
		_calendarFrom.setTime(_date);
		
		// Gives 00:00:00.000 of the same day in the default time zone.
		_calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
		_calendarFrom.set(_calendarFrom.MINUTE, 0);
		_calendarFrom.set(Calendar.SECOND, 0);
		_calendarFrom.set(Calendar.MILLISECOND, 0);
		
		return _calendarFrom.getTime();
	}
	
	/**
	 * Returns the date for yesterday.
	 * 
	 * @return the date for yesterday.
	 */
	public static Date getYesterday () {
		
        Calendar _calendar = new GregorianCalendar();
        _calendar.setTime(new Date());
        // Adding to DAY_OF_MONTH rolls across month and year ends and keeps the current time of
        // day.
        _calendar.add(Calendar.DAY_OF_MONTH, -1);
        return _calendar.getTime();
    }
	
	/**
	 * Converts the specified number of milliseconds into seconds.
	 * 
	 * @param time the number of milliseconds.
	 * 
	 * @return a formatted string of the number of seconds.
	 */
	public static String convertToSeconds(long time) {
		// Integer division truncates: 1999 ms gives "1 secs.".
		long seconds = time/1000;
		  
		return seconds + " secs.";
	}
	
	/**
	 * Converts the specified number of milliseconds into minutes and seconds.
	 * 
	 * @param time the number of milliseconds.
     * 
     * @return a formatted string of the number of minutes and seconds.
	 */
	public static String convertToMinutesSeconds(long time) {
		// Holds total seconds despite its name and is divided by 60 below. 125000 ms gives "2 min.
		// 5 secs.", and under one minute the minute part is omitted.
		long minutes = time/1000;
		long seconds = time/1000%60;
		  
		return ((minutes/60 != 0) ?  (minutes / 60 + " min. ") : "")+ seconds + " secs.";
	}
	
	/**
	 * Converts the specified number of milliseconds into hours, minutes and seconds.
	 * 
	 * @param time the number of milliseconds.
	 * 
	 * @return a formatted string of the number of hours, minutes and seconds.
	 */
	public static String convertToHoursMinutesSeconds(long time) {
		// For 3725000 ms: minutes 62, h 1, min 2, seconds 5, giving "1 hr. 2 min. 5 secs.". The
		// minute part prints whenever total minutes are nonzero, so 3605000 ms gives "1 hr. 0 min.
		// 5 secs.".
		long minutes = time/1000/60;
		long h = minutes/60;
		long min = time/1000/60%60;
		long seconds = time/1000%60;
		
		return ((h != 0) ?  (h + " hr. ") : "") + ((minutes != 0) ?  (min + " min. ") : "") + seconds + " secs.";
	}
}
