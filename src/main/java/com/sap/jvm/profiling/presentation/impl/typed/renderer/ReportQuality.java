/*
 * Defines seven report quality levels, each holding a numeric value equal to its position, a
 * translated display text and a tag suffix used to pick theme decorations.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Enum for representing the quality of a report.
 *
 */
enum ReportQuality
{
    
    /**
     * Declaration order matters: ProgressRenderer indexes values() by band number, treating the
     * first and last entries as the two end classes that get no band width of their own.
     */
    QUALITY_IMPOSSIBLE(0,  I18n._t(I18n.TextType.XMSG, "Very bad"),"verybad"),
    QUALITY_BAD(1,  I18n._t(I18n.TextType.XMSG, "Bad"),"bad"),
    QUALITY_POOR(2, I18n._t(I18n.TextType.XMSG, "Minor"),"minor"),
    QUALITY_LIMITED(3,  I18n._t(I18n.TextType.XMSG, "Limited"),"limited"),
    QUALITY_ACCEPTABLE(4,  I18n._t(I18n.TextType.XMSG, "Acceptable"),"acceptable"),
    QUALITY_FINE(5, I18n._t(I18n.TextType.XMSG, "Fine"),"fine"),
    QUALITY_OPTIMAL(6, I18n._t(I18n.TextType.XMSG, "Optimal"),"optimal");

    private final String tag;
    
    private final String displayText;
        
    private final int value;

    private ReportQuality(final int value, final String displayText, final String tag)
    {
        this.value = value;
        this.displayText = displayText;
        this.tag = tag;
    }

    /**
     * @return a string representing the renderer tag suffix for this report quality.
     */
    public String getTag()
    {
        return tag;
    }
    
    public String getDisplayText()
    {
        return displayText;
    }
    
    public int getValue()
    {
        return value;
    }
}
