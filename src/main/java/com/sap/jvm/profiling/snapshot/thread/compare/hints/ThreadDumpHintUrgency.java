package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Urgency for a hint whether the hint should be prioritized / displayed or not. This is mostly when
 * the hint is correct / valid. For detection of incorrect hints, see {@link ThreadDumpHintConfidence}.
 *
 *
 */
public enum ThreadDumpHintUrgency {
    /** Note hints are for information purposes, but do not mark a problem. */
    NOTE(0, I18n._ts(I18n.TextType.XTOL, "Note"), I18n._ts(I18n.TextType.XMSG, "Note level")),
    /** Suspicion is a level where a problem seems likely, but the analyzer can't tell for sure.
     * Displaying this hint probably helps in finding a problem. */
    SUSPICION(1, I18n._ts(I18n.TextType.XTOL, "Suspicion"), I18n._ts(I18n.TextType.XMSG, "Suspicion level")),
    /** Warning means that the problem is confirmed, but a deadlock, crash or application shutdown
     * can be expected. */
    WARNING(2, I18n._ts(I18n.TextType.XTOL, "Warning"), I18n._ts(I18n.TextType.XMSG, "Warning level")),
    /** Error means that a deadlock, crash or application shutdown already occured. */
    ERROR(3, I18n._ts(I18n.TextType.XTOL, "Error"), I18n._ts(I18n.TextType.XMSG, "Error level"));

    /**
     * id is the sort key for ThreadDumpHintUrgencyComparator. Ids must stay distinct and rise with
     * severity, from NOTE 0 to ERROR 3.
     */
    private final int id;
    private final String shortText;
    private final String description;

    /**
     * The texts are resolved by I18n once, when the enum constants are created.
     */
    private ThreadDumpHintUrgency(int id, String shortText, String description) {
        this.id = id;
        this.shortText = shortText;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getShortText() {
        return shortText;
    }

    public String getDescription() {
        return description;
    }
}
