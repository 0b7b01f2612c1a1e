/*
 * Number leaf that hands its value to writer.add; exactValues is not consulted, so the same value
 * is written either way.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;

public final class CSVNumberNode extends NumberNode implements CSVRendererNode {

	public void add(final CSVWriter writer, final boolean exactValues) {
		writer.add(getNumber());
	}

}
