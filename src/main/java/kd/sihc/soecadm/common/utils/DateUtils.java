/*
 * Null-tolerant date formatting and unchecked parsing, both built on Apache Commons Lang.
 */
package kd.sihc.soecadm.common.utils;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期工具
 */
public class DateUtils {
    public static String getLocalDateStr(Date date, String pattern) {
        // A null date gives null instead of throwing.
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    public static Date parseDate(String date, String pattern) {
        try {
            return org.apache.commons.lang3.time.DateUtils.parseDate(date, pattern);
        } catch (ParseException e) {
            // The checked ParseException is rethrown as IllegalArgumentException, with the bad
            // input as its message, so callers need no try block.
            throw new IllegalArgumentException(date, e);
        }
    }
}
