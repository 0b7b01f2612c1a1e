/*
 * Holds static helpers and cannot be instantiated. formatDate renders an epoch time in the JVM's
 * default time zone, with millisecond precision.
 */
package com.sap.jvm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers shared by the test framework.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * @return the given time (milliseconds since the epoch) as local date and time,
     *         e.g. "2024-05-17 13:04:59.120"
     */
    public static String formatDate(long millis) {
        // SimpleDateFormat is not thread-safe, so each call uses its own instance.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }
}
