/*
 * Holds a short and a long text, each set through its own setter. Both string views return the
 * long text, so the short text is reachable only through getShortText. A text that was never set
 * is null.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class LongAndShortTextNode implements RendererNode {
    private String shortText;
    private String longText;
    
    public final String getShortText() {
        return shortText;
    }

    public void setShortText(String text) {
    	shortText = text;
    }

    public final String getLongText() {
        return longText;
    }

    public void setLongText(String text) {
    	longText = text;
    }

    public String asString() {
        return longText;
    }

    public String asValueString() {
        return asString();
    }
}
