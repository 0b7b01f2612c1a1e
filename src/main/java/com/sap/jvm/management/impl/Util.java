/*
 * Reads a value from a string map by key and converts it to long, int, float or String, returning
 * the caller's default when the key is absent or parsing throws NumberFormatException. A null map
 * throws NullPointerException from get.
 */
package com.sap.jvm.management.impl;

import java.util.Map;

public class Util {
    public static long getLongValue(String key, Map<String,String> infoMap, long defaultValue) {
        long result = defaultValue;
        String s = infoMap.get(key);
        if (s!=null) {
            // Long.parseLong accepts no spaces or decimal point, so " 5" or "5.0" yields the
            // default.
            try{ result = Long.parseLong(s); } catch (NumberFormatException e) { }
        }
        return result;
    }

    public static int getIntValue(String key, Map<String,String> infoMap, int defaultValue) {
        int result = defaultValue;
        String s = infoMap.get(key);
        if (s!=null) {
            // With key mapped to "12.5", parseInt throws and the default is returned, while
            // getFloatValue would give 12.5f.
            try{ result = Integer.parseInt(s); } catch (NumberFormatException e) { }
        }
        return result;
    }

    public static float getFloatValue(String key, Map<String,String> infoMap, float defaultValue) {
        float result = defaultValue;
        String s = infoMap.get(key);
        if (s!=null) {
            // Float.parseFloat trims surrounding whitespace, so " 2.5 " parses to 2.5f.
            try{ result = Float.parseFloat(s); } catch (NumberFormatException e) { }
        }
        return result;
    }

    public static String getStringValue(String key, Map<String,String> infoMap, String defaultValue) {
        String result = defaultValue;
        String s = infoMap.get(key);
        if (s!=null) {
            // Any non-null value, including an empty string, replaces the default.
            result = s;
        }
        return result;
    }
}
