package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;

/**
 * Represents the reasons, why a gc event was skipped.
 * <p>
 * The {@link #getDescription()} describes the reason in short. The
 * {@link #getValue()} returns the code of the reason.
 * </p>
 */
public enum GcSkippedReason
{
    /**
     * Each constant passes, in order, the plain description, the short and long display texts,
     * then its numeric code. The codes run from 0 to 6 in declaration order, so each one currently
     * equals ordinal().
     */
    TIME_LIMIT(
            "Too much time has been spent in GC",
            I18n._tss(TextType.XMSG, "GC skipped reason", "GC time too high"),
            I18n._ts(TextType.XTOL, "Too much time has been spent in GC"),
            0),
    TO_SPACE_NOT_EMPTY(
            "The 'to' space (survivor space) is not empty",
            I18n._tss(TextType.XMSG, "GC skipped reason", "'to' space not empty"),
            I18n._ts(TextType.XTOL, "The 'to' space (survivor space) is not empty"),
            1),
    SCAVENGE_WITH_OBJECTS_IN_TO_SPACE_DISABLED(
            "The 'to' space (survivor space) is not empty and 'ScavengeWithObjectsInToSpace' is disabled",
            I18n._tss(TextType.XMSG, "GC skipped reason", "'ScavengeWithObjectsInToSpace' disabled"),
            I18n._ts(TextType.XTOL, "The 'to' space (survivor space) is not empty and 'ScavengeWithObjectsInToSpace' is disabled"),
            2),
    PROMOTION_PROBABLY_FAILS(
            "The promotion is expected to fail",
            I18n._tss(TextType.XMSG, "GC skipped reason", "Promotion probably fails"),
            I18n._ts(TextType.XTOL, "The promotion is expected to fail"),
            3),
    PROMOTION_CAN_FAIL(
            "The promotion is not guaranteed to succeed (young generation guarantee not satisfied)",
            I18n._tss(TextType.XMSG, "GC skipped reason", "Promotion can fail"),
            I18n._ts(TextType.XTOL, "The promotion is not guaranteed to succeed (young generation guarantee not satisfied)"),
            4),
    GC_LOCKER_ACTIVE(
            "The GC locker was active and caused the GC to be delayed",
            I18n._tss(TextType.XMSG, "GC skipped reason", "GC locker active"),
            I18n._ts(TextType.XTOL, "The GC locker was active and caused the GC to be delayed"),
            5),
    UNNECESSARY_GC(
            "GC was unnecessary (e.g. eden was rather empty) and therefore omitted",
            I18n._tss(TextType.XMSG, "GC skipped reason", "unnecessary GC"),
            I18n._ts(TextType.XTOL, "GC was unnecessary (e.g. eden was rather empty) and therefore omitted"),
            6);

    private final String displayShort;
    private final String displayLong;
    private final String description;
    private final int value;

    /**
     * Creates a reason object with a short textual description and a value,
     * which uniquely describes the reason.
     *
     * @param description a more detailed textual description
     * @param displayShort short display string for reason
     * @param displayLong long display string for reason
     * @param value unique index for reason
     */
    GcSkippedReason(String description, String displayShort, String displayLong, int value)
    {
        // The two display strings come from I18n, while the description stays a fixed English
        // string. They can therefore differ in language from getDescription().
        this.displayShort = displayShort;
        this.displayLong = displayLong;
        this.description = description;
        // The value is stored apart from ordinal(), so reordering the constants does not change
        // what getValue() returns. Nothing here checks that two constants have different codes, so
        // a new constant must pick an unused one.
        this.value = value;
    }

    /**
     * Returns a short display string for the reason.
     *
     * @return short display string
     */
    public String getShortDescription()
    {
        return displayShort;
    }

    /**
     * Returns a long display string for the reason.
     *
     * @return long display string
     */
    public String getLongDescription()
    {
        return displayLong;
    }

    /**
     * Returns a more detailed textual description.
     *
     * @return textual description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the unique index of the reason.
     *
     * @return index of the reason
     */
    public int getValue()
    {
        return value;
    }
}
