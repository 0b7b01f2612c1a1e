package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

/**
 * 
 *
 * A <code>FontChange</code> object represents a change in the font settings.
 * In contrast to {@link FontProxy} a <code>FontChange</code> object does
 * not hold the new font configuration but only the description of the change.
 * All changes are applied to a base font.
 *
 */
public final class FontChange {

    private final FontProxy baseFont;
    private final int increment;
    private final int style;

    /**
     * Creates a new <code>FontChange</code> object.
     * @param baseFont The base font for this change.
     * @param increment The font size increment.
     * @param style The font style change.
     */
    public FontChange(FontProxy baseFont, int increment, int style) {
        this.baseFont = baseFont;
        this.increment = increment;
        this.style = style;
    }

    /**
     * 
     * @return The base font for this change.
     */
    public FontProxy getBaseFont() {
        return baseFont;
    }

    /**
     * 
     * @return The font size increment.
     */
    public int getIncrement(){
		return increment;
	}

    /**
     * 
     * @return The font style change.
     */
    public int getStyle(){
		return style;
	}

    /**
     * Two changes are equal only when increment, style and base font all match. The int fields are
     * checked first, so the base font comparison runs only when they agree. A null base font makes
     * both equals and hashCode throw.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof FontChange) {
            FontChange otherFontChange = (FontChange) other;
            if (increment != otherFontChange.increment) {
                return false;
            }
            if (style != otherFontChange.style) {
                return false;
            }
            return baseFont.equals(otherFontChange.baseFont);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal changes hash alike. The shift moves the
        // increment off the low bits where style sits; for example, increment 1 contributes 16.
        return (increment<<4)^baseFont.hashCode()^style;
    }
}
