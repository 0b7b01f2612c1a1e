/*
 * Holds one parsed key/value pair; the static helpers scan an argument array for a key and convert
 * its value, with getBooleanValue and getIntValue built on getStringValue.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

/**
 * One key/value argument of a jvmprof command line, e.g. "forceGc=false". A bare key has an empty
 * value; the help marker "-help" has none.
 */
public class Argument {
    private final String key;
    private final String value;

    public Argument(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the value of the first argument with the given key, or the default when the key is
     * missing or has no value.
     */
    public static String getStringValue(Argument[] args, String key, String defaultValue) {
        // A null array is treated like one without the key.
        if (args != null) {
            for (Argument arg : args) {
                // Keys are compared case-sensitively and the first match wins, so a later
                // duplicate such as a second "forceGc=true" is ignored.
                if (arg.getKey().equals(key)) {
                    String argValue = arg.getValue();
                    return argValue == null || argValue.length() == 0 ? defaultValue : argValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * As getStringValue; the value is true only for "true" in any case.
     */
    public static boolean getBooleanValue(Argument[] args, String key, boolean defaultValue) {
        // Passing null as the default makes a missing or empty value detectable here.
        String argValue = getStringValue(args, key, null);
        return argValue == null ? defaultValue : Boolean.parseBoolean(argValue);
    }

    /**
     * As getStringValue; a value that is no number throws NumberFormatException.
     */
    public static int getIntValue(Argument[] args, String key, int defaultValue) {
        String argValue = getStringValue(args, key, null);
        // Trimming lets "depth= 12 " give 12; any other non-numeric text throws.
        return argValue == null ? defaultValue : Integer.parseInt(argValue.trim());
    }
}
