/*
 * Renders a group of child nodes by concatenating each child's CSV string in array order.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;

public final class CSVMultiChildNode extends MultiChildNode<CSVRendererNode> implements CSVRendererNode{

	public CSVMultiChildNode(CSVRendererNode[] children) {
		super(children);
	}	

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		StringBuilder result = new StringBuilder();
		for(CSVRendererNode child : getChildren()) {
			// No separator is inserted between children. The comma is only passed down, so any
			// cell separators must come from the children themselves.
			result.append(child.asCSVString(comma, quoter, exact));
		}
		return result.toString();
	}	
}
