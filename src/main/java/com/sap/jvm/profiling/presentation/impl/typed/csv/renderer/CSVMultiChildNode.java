/*
 * Composite CSV node that writes each child in turn to the same writer, so their output lands in
 * sequence; a CSVSeparatorNode child calls newCell between them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;

public final class CSVMultiChildNode extends MultiChildNode<CSVRendererNode> implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param children the children of this node
	 */
	public CSVMultiChildNode(final CSVRendererNode[] children) {
		super(children);
	}
	
	public void add(final CSVWriter writer, final boolean exactValues) {
		// An empty children array writes nothing.
		for (final CSVRendererNode child : getChildren()) {
			child.add(writer, exactValues);
		}
	}
}
