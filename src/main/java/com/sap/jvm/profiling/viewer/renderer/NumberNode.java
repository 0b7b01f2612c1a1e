/*
 * Holds a long value with an optional preformatted display string. asString shows that string when
 * it is set, otherwise the plain decimal; asValueString always gives the plain decimal.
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

	/** @return null if no pre-formatted number string has been set */
	public final String getRawFormattedNumber() {
		return formattedNumber;
	}

	/**
	 * Leaves any earlier formatted string in place: after setNumber(5, "5 ms") then setNumber(6),
	 * asString still gives "5 ms" while asValueString gives "6".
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

	public String asValueString() {
		return Long.toString(number);
	}
}
