/*
 * Formats the current moment with a SimpleDateFormat pattern such as "yyyy-MM-dd", in the default
 * locale and time zone.
 */
package com.mx.garralia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CommonUtils {

    /** Today in the given pattern, "" when the pattern is not valid. */
    public static String getCurrentDate(String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new Date());
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
