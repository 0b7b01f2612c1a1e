/*
 * Stores a long value and an optional preformatted string for it.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class NumberNode implements RendererNode {

	private long number;

	private String formattedNumber;

	public final long getNumber() {
		return number;
	}

	public final String getFormattedNumber() {
		// Falls back to the plain decimal form when no formatted string was set, so 1500 without
		// one gives "1500".
		return formattedNumber == null ? Long.toString(number) : formattedNumber;
	}

	public final String getRawFormattedNumber() {
		return formattedNumber;
	}

	/**
	 * Leaves any earlier formatted string in place, so getFormattedNumber keeps returning it for
	 * the new number.
	 */
	public void setNumber(long number) {
		this.number = number;
	}

	public void setNumber(long number, String formattedNumber) {
		this.number = number;
		this.formattedNumber = formattedNumber;
	}

	public String asString() {
		return getFormattedNumber();
	}

}
