/*
 * Colour wrapper whose seven byte settings are all zero. CSV carries no colour, so the CSV string
 * is simply the child's output, produced with the same comma, quoter and exact flag.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.ColorNode;

public final class CSVColorNode extends ColorNode<CSVRendererNode> implements CSVRendererNode {

	public CSVColorNode(CSVRendererNode child) {
		super((byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, child);
	}
	
	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return getChild().asCSVString(comma, quoter, exact);
	}
}
