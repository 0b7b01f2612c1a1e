/*
 * Holds one mutable string. asString returns the stored reference as is, so it gives null before
 * setText is called.
 */
package com.sap.jvm.profiling.presentation.renderer;

/**
 * A plain text. The text may be null until it is set with setText.
 */
public class TextNode implements RendererNode {

	private String text;

	public final String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String asString() {
		return text;
	}

}
