/*
 * Mutable holder for a short and a long text, both filled through setters after construction.
 */
package com.sap.jvm.profiling.presentation.renderer;

/**
 * A text node for a short and long text.
 *
 */
public class LongAndShortTextNode implements RendererNode {

	private String shortText;

	private String longText;

	public final String getShortText() {
		return shortText;
	}

	public void setShortText(String text) {
		this.shortText = text;
	}

	public final String getLongText() {
		return longText;
	}

	public void setLongText(String text) {
		this.longText = text;
	}

	/**
	 * Only the long text is used for the string form; this returns null until setLongText has been
	 * called.
	 */
	public String asString() {
		return longText;
	}

}
