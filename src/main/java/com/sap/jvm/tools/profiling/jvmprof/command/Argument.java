/*
 * Immutable key/value pair, plus static lookups over an argument array. Both lookups scan from the
 * start, so when a key appears twice the earlier argument wins.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

/**
 * One key/value argument of a console command line, as split by CommandRegistry. A key given
 * without a value has the value "".
 */
public final class Argument {

    private final String key;
    private final String value;

    public Argument(final String key, final String value) {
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
     * Returns the value of the first argument with the given key, or defaultValue if there is none.
     */
    public static String getStringValue(final Argument[] args, final String key, final String defaultValue) {
        // A null array is treated like an empty one and gives defaultValue.
        if (args != null) {
            for (Argument arg : args) {
                // A null key inside the array throws NullPointerException here, while a null key
                // passed in never matches.
                if (arg.getKey().equals(key)) {
                    return arg.getValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns the boolean value of the first argument with the given key. A missing key, or a
     * value other than "true" or "false" (in any case), gives defaultValue.
     */
    public static boolean getBooleanValue(final Argument[] args, final String key, final boolean defaultValue) {
        // The null default sends a missing key to equalsIgnoreCase, which is false for null, so it
        // ends at defaultValue; "TRUE" gives true, "yes" gives defaultValue.
        String value = getStringValue(args, key, null);
        if ("true".equalsIgnoreCase(value)) { //$NON-NLS-1$
            return true;
        }
        if ("false".equalsIgnoreCase(value)) { //$NON-NLS-1$
            return false;
        }
        return defaultValue;
    }
}
