// Stand-in for the zaze utility library (its author's own library, served by no registry).
package com.zaze.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZDateUtil {

    /**
     * Null for null or unparsable input.
     */
    public static Date stringToDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
