/*
 * Holds a long and an optional preformatted string; when the string is set, it takes precedence
 * over the number in the text.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class NumberNode implements RendererNode {
	private long number;
	private String formattedNumber;
	
	public final long getNumber() {
		return number;
	}

	public final String getFormattedNumber() {
		return formattedNumber == null ? Long.toString(number) : formattedNumber;
	}
	
	public final String getRawFormattedNumber() {
		return formattedNumber;
	}
	
	
	/**
	 * Any earlier formatted string stays in place, so after setNumber(5, "five") and then
	 * setNumber(7), the text is still "five".
	 */
	public void setNumber(final long number) {
		this.number = number;
	}
	
	public void setNumber(final long number, final String formattedNumber) {
		this.number = number;
		this.formattedNumber = formattedNumber;
	}
	
	public String asString() {
		return getFormattedNumber();
	}
}
