/*
 * HR base platform stand-in: date formatting.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class HRDateTimeUtils {
    public static String format(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }
}
