package com.norvimex.fwk.util.file4690.xml;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntDate {

    SimpleDateFormat _miDateFormat = null;

    /**
     * Builds a Date from its separate parts.
     *
     * @param year year
     * @param month month
     * @param day day
     * @param hora hour
     * @param min minutes
     * @return Date result.
     */

    public static Date getDate(String year,String month,String day,String hora,String min) throws Exception
    {
        // A new format on each call keeps this static method free of shared mutable state.
        SimpleDateFormat _miDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The parts are joined as year-month-day hour:min; if any part does not fit the pattern,
        // parse throws ParseException.
        String _miStringDate = year + "-" + month + "-" + day + " " + hora + ":" + min;
        Date _miNewDate = _miDateFormat.parse(_miStringDate);
        return _miNewDate;
    }

}
