/*
 * Font-size wrapper built with a zero size byte. CSV has no fonts, so the node only forwards the
 * comma, quoter and exact flag to its child.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;

public final class CSVFontSizeChangeNode extends FontSizeChangeNode<CSVRendererNode> implements CSVRendererNode {

	public CSVFontSizeChangeNode(CSVRendererNode child) {
		super((byte)0, child);
	}
	
	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return getChild().asCSVString(comma, quoter, exact);
	}
}
