/*
 * HR base platform stand-in: null-safe string tests and cuts.
 */
package kd.hr.hbp.common.util;

public class HRStringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String substringBeforeLast(String value, String separator) {
        return org.apache.commons.lang3.StringUtils.substringBeforeLast(value, separator);
    }
}
