/*
 * Fixed-width wrapper built with a zero width byte. CSV cells have no width, so the CSV output is
 * exactly the child's output, with no padding or truncation.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.FixedWidthNode;

public final class CSVFixedWidthNode extends FixedWidthNode<CSVRendererNode> implements CSVRendererNode {

	public CSVFixedWidthNode(CSVRendererNode child) {
		super((byte)0, child);
	}
	
	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return getChild().asCSVString(comma, quoter, exact);
	}
}
