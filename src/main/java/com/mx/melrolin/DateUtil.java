/*
 * Null-tolerant date helpers that share no state. parse turns text into a Date or null, addDays
 * shifts a date by calendar days, and compare orders two dates. A null can pass from parse through
 * addDays into compare without an exception.
 */
package com.mx.melrolin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the build and the vote interval. A date that does not parse is null; a day added to
 * null stays null, and a null date counts as later than any date.
 */
public final class DateUtil {

    /** Format of AppConfig.buildDate, e.g. 2012-05-31. */
    public static String defaultFormat = "yyyy-MM-dd";

    public static Date parse(String text, String format) {
        try {
            // The US locale keeps digit parsing independent of the device's language. Null text
            // skips parsing and returns null.
            return text == null ? null : new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding to DAY_OF_MONTH rolls over months and years, so one day after a month's last day
        // is the next month's first. A negative count goes back.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** -1, 0 or 1 as the first date is before, equal to or after the second. */
    public static int compare(Date first, Date second) {
        if (first == null || second == null) {
            // Trace: compare(null, d) gives 1 and compare(d, null) gives -1, so a missing date
            // sorts after every real one; two nulls give 0.
            return first == second ? 0 : (first == null ? 1 : -1);
        }
        return Integer.signum(first.compareTo(second));
    }
}
