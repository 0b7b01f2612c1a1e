/*
 * Wraps a single child node with a zero alignment byte passed to AlignNode. Its CSV output ignores
 * alignment and is exactly the child's CSV string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.AlignNode;

public final class CSVAlignNode extends AlignNode<CSVRendererNode> implements CSVRendererNode {

	public CSVAlignNode(CSVRendererNode child) {
		super((byte)0, child);
	}
	
	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return getChild().asCSVString(comma, quoter, exact);
	}
}
