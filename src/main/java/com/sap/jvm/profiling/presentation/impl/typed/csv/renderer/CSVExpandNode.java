/*
 * CSV renderer node that implements the interface directly, with no superclass; it writes nothing,
 * and both of its string forms are empty.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;

/**
 * Renderer node that contributes nothing to the CSV output.
 */
public final class CSVExpandNode implements CSVRendererNode {

	public void add(final CSVWriter writer, final boolean exactValues) {
	}

	public String asString() {
		return "";
	}

	/**
	 * Delegates to asString, so both string forms always agree.
	 */
	public String asValueString() {
		return asString();
	}

}
