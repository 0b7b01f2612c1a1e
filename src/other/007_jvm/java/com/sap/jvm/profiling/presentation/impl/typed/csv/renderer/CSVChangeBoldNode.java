/*
 * Bold-change wrapper built with a false flag. Bold styling has no meaning in CSV, so the output
 * is exactly the child's CSV string with the same arguments.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;

public final class CSVChangeBoldNode extends ChangeBoldNode<CSVRendererNode> implements CSVRendererNode {

	public CSVChangeBoldNode(CSVRendererNode child) {
		super(false, child);
	}

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return getChild().asCSVString(comma, quoter, exact);
	}
}
