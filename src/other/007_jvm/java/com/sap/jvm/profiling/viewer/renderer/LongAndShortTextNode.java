/*
 * Holds a short text and a long text that are set separately; only the long text is returned as
 * text, so asString gives null until setLongText is called.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class LongAndShortTextNode implements RendererNode {
	private String shortText;
	private String longText;
	
	public final String getShortText() {
		return shortText;
	}
	
	public void setShortText(final String text) {
		this.shortText = text;
	}
	
	public final String getLongText() {
		return longText;
	}
	
	public void setLongText(final String text) {
		this.longText = text;
	}
	
	public String asString() {
		return longText;
	}
}
