/*
 * Concatenates the children's CSV strings, with no separator, in the sequence getChildren returns.
 * The order array is only handed to the superclass, which determines whether that sequence differs
 * from the constructor array.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;

public final class CSVOrderedMultiChildNode extends OrderedMultiChildNode<CSVRendererNode> implements CSVRendererNode {
	
	public CSVOrderedMultiChildNode(int[] order, CSVRendererNode[] children) {
		super(order, children);
	}

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean exact) {
		StringBuilder result = new StringBuilder();
		for(CSVRendererNode child : getChildren()) {
			result.append(child.asCSVString(comma, quoter, exact));
		}
		return result.toString();
	}
}
