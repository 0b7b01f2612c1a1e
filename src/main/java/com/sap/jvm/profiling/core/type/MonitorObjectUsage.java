package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Provides information about the state of a monitor object.
 */
public enum MonitorObjectUsage {
    /**
     * The usage type is unknown.
     */
    UNKNOWN           (0, I18n._ts(I18n.TextType.XMSG, "Unknown"), I18n._ts(I18n.TextType.XMSG, "unknown"), "unknown"),

    /**
     * It waits for another thread to do something, related to this object.
     */
    WAITING           (1, I18n._ts(I18n.TextType.XMSG, "Entry for an object the thread is waiting for"), I18n._ts(I18n.TextType.XMSG, "waiting for"), "waiting"),

    /**
     * It blocks because it tries to enter a synchronized block on this object and
     * it could not enter it since another thread has already entered it.
     */
    BLOCKED           (2, I18n._ts(I18n.TextType.XMSG, "Entry for an object the thread is trying to get the lock"), I18n._ts(I18n.TextType.XMSG, "blocked on"), "blocked"),

    /**
     * It has the monitor locked.
     */
    LOCKED            (3, I18n._ts(I18n.TextType.XMSG, "Entry for an object the thread has locked"), I18n._ts(I18n.TextType.XMSG, "locked"), "locked");

    private final String description;
    private final String usageText;
    private final String tag;
    /**
     * Number sent by the JVM. The constants currently use 0 to 3 in declaration order, equal to
     * their ordinals.
     */
    private final int value;

    /**
     * Creates a new object.
     *
     * @param value the value sent by the JVM to identify this enum entry.
     * @param description a description of this object
     * @param usageText text that describes the usage (used in dropdown lists)
     * @param tag short text that describes the usage (used in tables).
     */
    private MonitorObjectUsage(final int value, final String description, final String usageText, final String tag) {
        this.value = value;
        this.description = description;
        this.usageText = usageText;
        this.tag = tag;
    }

    /**
     * @return the ID used by the JVM
     */
    public int getValue() {
        return value;
    }

    /**
     * @return description of this monitor usage.
     */
    public String getDescription() {
        return description;
    }

    /**
     *
     * @return text that describes the usage (used in dropdown lists)
     */
    public String getUsageText() {
        return usageText;
    }

    /**
     *
     * @return short text that describes the usage (used in tables)
     */
    public String getTag() {
        return tag;
    }

    /**
     * Looks up the usage for the given JVM value.
     *
     * @param value the value sent by the JVM
     * @return corresponding instance for given value.
     */
    public static MonitorObjectUsage getMonitorUsage(final int value) {
        final MonitorObjectUsage[] usages = values();
        // Fast path: when the value equals the ordinal, index directly. The value check keeps this
        // correct if constants are ever reordered. For example, 2 returns BLOCKED without
        // scanning.
        if (value >= 0 && value < usages.length && usages[value].value == value) {
            return usages[value];
        } else {
            // Fallback linear scan for values that do not match their ordinal.
            for (int i=0;i<usages.length;i++) {
                if (usages[i].value == value) {
                    return usages[i];
                }
            }
        }
        // An unmatched value, such as 7 or a negative number, throws rather than mapping to
        // UNKNOWN.
        throw new IllegalArgumentException("Unknown monitor object usage: " + value);
    }
}
