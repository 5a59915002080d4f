// Stand-in for the zaze utility library (its author's own library, served by no registry).
package com.zaze.utils;

import java.util.Locale;

public class ZStringUtil {

    /**
     * The object's text, "" for null.
     */
    public static String parseString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
