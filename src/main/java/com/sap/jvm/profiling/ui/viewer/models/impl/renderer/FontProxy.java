package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.viewer.models.impl.SWTFontUtils;

import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;

/**
 *
 *
 * A <code>FontProxy</code> holds additional information to a 
 * {@link Font} object. These information are computed once and
 * cached for later reuse.
 *
 */
public final class FontProxy {

    private final Font font;
    private final int requestedStyle;
    private final int requestedSize; 
    private final int height;
    private final int baseLine;
    private final int descent;
    private final boolean needsSanitize;
    private final Map<Character,String> substitutions;
    
    /**
     * Creates a new font proxy for the given {@link Font}.
     * 
     * @param font		The font that should be proxied.
     * @param requestedStyle The font was initialized with this style.
     * @param requestedSize The font was initialized with this size.
     */
    public FontProxy(Font font, int requestedStyle, int requestedSize) {
        // Checked only when assertions are enabled.
        assert requestedSize > 0;

        this.font	= font;
        this.requestedStyle = requestedStyle;
        this.requestedSize = requestedSize;
        // Substitutions are looked up once per proxy. An empty map lets sanitize return its input
        // without calling the utilities.
        substitutions = SWTFontUtils.getCharacterSubstitutions(font);
        needsSanitize = !substitutions.isEmpty();

        // A temporary GC on the font's device is needed only to read metrics. It is disposed below
        // because it holds a native resource.
        GC gc = new GC(font.getDevice());
        gc.setFont(font);

        FontMetrics metrics = gc.getFontMetrics();
        // The baseline is measured from the top of the line and includes the leading; for example,
        // ascent 12 and leading 2 give 14.
        baseLine = metrics.getAscent() + metrics.getLeading();
        descent = metrics.getDescent();
        height = metrics.getHeight();

        gc.dispose();
    }

    Font getFont() {
        return font;
    }
    
    public int getRequestedSize() {
        return requestedSize;
    }

    public int getRequestedStyle() {
        return requestedStyle;
    }

    /**
     * Height of this font.
     * 
     * @return the font height.
     */
    public int getHeight(){
		return height;
    }

    /**
     *
     * @return The font baseline.
     */
    public int getBaseLine(){
		return baseLine;
    }

    /**
     *
     * @return The font descent.
     */
    public int getDescent(){
		return descent;
    }
    
    /**
     * Equality uses the requested style and size plus the font. The cached metrics and
     * substitutions are left out because they are computed from the font.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof FontProxy) {
            FontProxy otherFontProxy = (FontProxy) other;
            if (requestedStyle != otherFontProxy.requestedStyle) {
                return false;
            }
            if (requestedSize != otherFontProxy.requestedSize) {
                return false;
            }
            return font.equals(otherFontProxy.font);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return requestedStyle^requestedSize^font.hashCode();
    }
    
    /**
     * Sanitize a string, i.e. substitute characters that cannot be displayed by the given font.
     * @param input the {@link String} to sanitize.
     * @return a sanitized string that can be displayed with the font.
     */
    public String sanitize(String input) {
        // Without substitutions the same string instance is returned.
        if (!needsSanitize) {
            return input;
        }
        return SWTFontUtils.sanitize(input, substitutions);
    }
}
