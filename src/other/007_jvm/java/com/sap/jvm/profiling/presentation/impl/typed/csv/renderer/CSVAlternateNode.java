/*
 * Holds several alternative child nodes and one selected index. The CSV string comes only from the
 * selected alternative, so the other alternatives never appear in the output.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;

public final class CSVAlternateNode extends AlternateNode<CSVRendererNode> implements CSVRendererNode {

	public CSVAlternateNode(int selected, CSVRendererNode[] alternatives) {
		// The constructor takes (selected, alternatives), but the superclass takes them in the
		// reverse order.
		super(alternatives, selected);
	}
	
	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		return getSelected().asCSVString(comma, quoter, exact);
	}
}
