/*
 * Defines the twelve thread priority levels, each with an int value and a localized label and
 * description that I18n._ts supplies when the enum is first loaded. Values 1 to 10 cover the range
 * java.lang.Thread accepts, and -1 and 0 add two levels below it. getThreadPriority turns an int
 * read elsewhere back into a constant and rejects any value with no match.
 */
package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.i18n.I18n;

/**
 *         The thread priorities. Normal priority for java.lang.Thread mapped to NORM_PRIORITY, maximum priority to MAX_PRIORITY and so on.
 * 
 */
public enum ThreadPriority {

    /**
     * -1 and 0 lie outside the 1 to 10 range that real Thread priorities use, so the two levels
     * below it never clash with a real priority.
     */
    INIT_PRIORITY(-1,
        I18n._ts(I18n.TextType.XTOL, "unspecified"),
        I18n._ts(I18n.TextType.XTOL, "Initial non-priority value")),
    UNKNOWN_PRIORITY(0,
        I18n._ts(I18n.TextType.XTOL, "unknown"),
        I18n._ts(I18n.TextType.XTOL, "Unknown priority")),
    MIN_PRIORITY(1,
        I18n._ts(I18n.TextType.XTOL, "minimum"),
        I18n._ts(I18n.TextType.XTOL, "Minimum priority")),
    MIN_P_PRIORITY(2,
        I18n._ts(I18n.TextType.XTOL, "minimum+"),
        I18n._ts(I18n.TextType.XTOL, "More that minimum priority")),
    MIN_PP_PRIORITY(3,
        I18n._ts(I18n.TextType.XTOL, "minimum++"),
        I18n._ts(I18n.TextType.XTOL, "Much more that minimum priority")),
    NORM_M_PRIORITY(4,
        I18n._ts(I18n.TextType.XTOL, "normal-"),
        I18n._ts(I18n.TextType.XTOL, "Less than normal priority")),
    NORM_PRIORITY(5,
        I18n._ts(I18n.TextType.XTOL, "normal"),
        I18n._ts(I18n.TextType.XTOL, "Normal priority")),
    NORM_P_PRIORITY(6,
        I18n._ts(I18n.TextType.XTOL, "normal+"),
        I18n._ts(I18n.TextType.XTOL, "More than normal priority")),
    NORM_PP_PRIORITY(7,
        I18n._ts(I18n.TextType.XTOL, "normal++"),
        I18n._ts(I18n.TextType.XTOL, "Much more than normal priority")),
    HIGH_M_PRIORITY(8,
        I18n._ts(I18n.TextType.XTOL, "high-"),
        I18n._ts(I18n.TextType.XTOL, "Less than high priority")),
    HIGH_PRIORITY(9,
        I18n._ts(I18n.TextType.XTOL, "high"),
        I18n._ts(I18n.TextType.XTOL, "High priority")),
    MAX_PRIORITY(10,
        I18n._ts(I18n.TextType.XTOL, "maximum"),
        I18n._ts(I18n.TextType.XTOL, "Maximum priority"));

    private final String description;

    private final String displayText;

    private final int    value;

    /**
     * Arguments come in the order value, display text, description, and each constant above passes
     * its two strings in that order.
     */
    private ThreadPriority(final int value, final String displayText, final String description) {
        this.value = value;
        this.displayText = displayText;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans all constants in declaration order and returns the first whose value equals the
     * argument. For example, 5 gives NORM_PRIORITY, while 11 or -2 matches nothing and throws
     * IllegalArgumentException.
     */
    public static ThreadPriority getThreadPriority(final int value) {
        final ThreadPriority[] priorities = ThreadPriority.values();
        for (int i = 0; i < priorities.length; i++) {
            if (priorities[i].value == value) {
                return priorities[i];
            }
        }
        throw new IllegalArgumentException("Unknown thread priority " + value);
    }
}
