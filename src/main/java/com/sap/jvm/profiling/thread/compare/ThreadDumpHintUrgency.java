/*
 * Severity levels for hints, from NOTE up to ERROR, each with a numeric id, a short localized
 * label and a longer localized description.
 */
package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.profiling.i18n.I18n;

public enum ThreadDumpHintUrgency {

    /**
     * The label texts are computed once, when the enum class is initialized.
     */
    NOTE(0,
            I18n._t(I18n.TextType.XTOL, "Note"),
            I18n._t(I18n.TextType.XMSG, "Note level")),
    SUSPICION(1,
            I18n._t(I18n.TextType.XTOL, "Suspicion"),
            I18n._t(I18n.TextType.XMSG, "Suspicion level")),
    WARNING(2,
            I18n._t(I18n.TextType.XTOL, "Warning"),
            I18n._t(I18n.TextType.XMSG, "Warning level")),
    ERROR(3,
            I18n._t(I18n.TextType.XTOL, "Error"),
            I18n._t(I18n.TextType.XMSG, "Error level"));

    /**
     * Ids run 0 to 3 in declaration order, so they currently equal ordinal(); a new constant needs
     * its own distinct id.
     */
    private final int id;
    private final String shortText;
    private final String description;

    ThreadDumpHintUrgency( int id,
                         String shortText,
                         String description
                        ) {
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
