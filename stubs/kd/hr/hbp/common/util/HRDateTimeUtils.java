/*
 * HR base platform stand-in: date formatting and comparison.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {
    public static String format(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    /** Whether two dates fall on the same calendar day; a null date matches nothing. */
    public static boolean dayEquals(Date one, Date other) {
        return one != null && other != null && DateUtils.isSameDay(one, other);
    }

    /** A yyyy-MM-dd text as a date. */
    public static Date parseDate(String text) throws java.text.ParseException {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
