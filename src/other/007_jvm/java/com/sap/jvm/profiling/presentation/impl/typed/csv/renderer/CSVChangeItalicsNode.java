/*
 * Italics-change wrapper built with a false flag. Italics cannot be expressed in CSV, so the
 * output is passed straight through from the child's CSV string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.ChangeItalicsNode;

public final class CSVChangeItalicsNode extends ChangeItalicsNode<CSVRendererNode> implements CSVRendererNode {

	public CSVChangeItalicsNode(CSVRendererNode child) {
		super(false, child);
	}

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return getChild().asCSVString(comma, quoter, exact);
	}
}
