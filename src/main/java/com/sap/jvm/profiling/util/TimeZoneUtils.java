/*
 * Resolves a pair of native zone names in three steps: the standard name taken as a zone ID, then
 * a scan of all zones by display name with the default zone first, then a fallback zone that
 * matched only the standard name.
 */
package com.sap.jvm.profiling.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Maps the native time zone information of a VM to a Java time zone ID.
 */
public final class TimeZoneUtils {

    private TimeZoneUtils() {
    }

    /**
     * Finds the Java time zone for the native time zone information, i.e. the
     * names of the standard and the daylight saving time zone (as the C
     * library's <code>tzname</code>, e.g. "CET" and "CEST").
     *
     * @param nativeInfo the standard name, then the daylight saving name; may
     *            be <code>null</code> or shorter
     * @return the ID of the matching time zone, or an empty string if none matches
     */
    public static String getTimeZoneFromNative(String[] nativeInfo) {
        // Missing or null entries become empty strings, so the rest never sees null.
        String std = nativeInfo != null && nativeInfo.length > 0 ? trim(nativeInfo[0]) : ""; //$NON-NLS-1$
        String dst = nativeInfo != null && nativeInfo.length > 1 ? trim(nativeInfo[1]) : ""; //$NON-NLS-1$
        if (std.length() == 0) {
            return ""; //$NON-NLS-1$
        }
        // Daylight saving counts only when a distinct second name is given; {"UTC", "UTC"} is
        // treated as no daylight.
        boolean daylight = dst.length() > 0 && !dst.equals(std);
        // the native name may already be a zone ID, e.g. "UTC" or "Europe/Berlin"
        TimeZone named = TimeZone.getTimeZone(std);
        // An unknown ID makes getTimeZone return GMT, so comparing IDs tells whether std named a
        // real zone; it must also agree on daylight use.
        if (named.getID().equals(std) && named.useDaylightTime() == daylight) {
            return std;
        }
        // The local zone is tried first, so that e.g. "CET" gives the zone of this machine rather
        // than the alphabetically first zone with that name.
        String stdOnly = null;
        for (String id : prepend(TimeZone.getDefault().getID(), TimeZone.getAvailableIDs())) {
            TimeZone zone = TimeZone.getTimeZone(id);
            if (!matches(zone, false, std)) {
                continue;
            }
            if (zone.useDaylightTime() == daylight && (!daylight || matches(zone, true, dst))) {
                return id;
            }
            // The first zone matching only the standard name is kept as fallback, used when no
            // full match follows.
            if (stdOnly == null) {
                stdOnly = id;
            }
        }
        return stdOnly != null ? stdOnly : ""; //$NON-NLS-1$
    }

    private static String[] prepend(String first, String[] rest) {
        String[] result = new String[rest.length + 1];
        result[0] = first;
        System.arraycopy(rest, 0, result, 1, rest.length);
        return result;
    }

    private static boolean matches(TimeZone zone, boolean daylight, String name) {
        // Locale.US keeps the names independent of the machine's locale; both the short and the
        // long form are accepted.
        return name.equals(zone.getDisplayName(daylight, TimeZone.SHORT, Locale.US))
                || name.equals(zone.getDisplayName(daylight, TimeZone.LONG, Locale.US));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim(); //$NON-NLS-1$
    }
}
