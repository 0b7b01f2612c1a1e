package com.sap.jvm.profiling.presentation.impl.resource.context;

/**
 * Text helpers shared by the context creators: short inline texts for renderer nodes and the
 * longer tool tip lists.
 */
final class Utils {

    private Utils() {
    }

    /**
     * Joins at most maxCount names with commas; a name longer than maxLength is cut to that length
     * and ends in "...". When names are left out, ",..." is appended.
     */
    static String getRenderText(String[] names, int maxCount, int maxLength) {
        int count = Math.min(maxCount, names.length);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                result.append(',');
            }
            String name = names[i];
            if (name.length() > maxLength) {
                result.append(name, 0, maxLength).append("...");
            } else {
                result.append(name);
            }
        }
        if (count < names.length) {
            result.append(",...");
        }
        return result.toString();
    }

    /**
     * One name per line, indented by three blanks; beyond maxCount names a last "   ..." line
     * follows.
     */
    static String getToolTipText(String[] names, int maxCount) {
        int count = Math.min(maxCount, names.length);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append("   ").append(names[i]).append('\n');
        }
        if (count < names.length) {
            result.append("   ...\n");
        }
        return result.toString();
    }

    static String[] toString(Object[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * As toString(Object[]), with emptyText for values whose text is empty.
     */
    static String[] toString(Object[] values, String emptyText) {
        String[] result = toString(values);
        for (int i = 0; i < result.length; i++) {
            if (result[i].length() == 0) {
                result[i] = emptyText;
            }
        }
        return result;
    }

    static String[] toString(long[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Long.toString(values[i]);
        }
        return result;
    }
}
