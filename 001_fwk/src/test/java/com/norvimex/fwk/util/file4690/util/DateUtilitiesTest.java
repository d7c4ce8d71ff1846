package com.norvimex.fwk.util.file4690.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/**
 * The DateUtilities command's job: the last day of a date's month, in the given format.
 */
class DateUtilitiesTest {

    @Test
    void lastDayOfMonthFollowsTheFormat() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        assertEquals("20240229", format.format(DateUtilities.getLastDayOfMonth("yyyyMMdd", "20240215")));
        assertEquals("20231231", format.format(DateUtilities.getLastDayOfMonth("dd/MM/yyyy", "01/12/2023")));
    }
}
