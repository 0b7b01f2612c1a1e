/*
 * Leaf node with no content. Both its plain and CSV string forms are empty, so it adds nothing to
 * a row.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;

public final class CSVExpandNode implements CSVRendererNode {

	@Override
	public String asString() {
		return "";
	}

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return "";
	}
}
