/*
 * Composite CSV node that takes an order array along with its children; both go to the superclass,
 * and add writes every child that getChildren yields to the same writer, in that sequence.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;

public final class CSVOrderedMultiChildNode extends OrderedMultiChildNode<CSVRendererNode> implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param order the order in which the child nodes are to be rendered
	 * @param children the children of this node
	 */
	public CSVOrderedMultiChildNode(final int[] order, final CSVRendererNode[] children) {
		super(order, children);
	}
	
	public void add(final CSVWriter writer, final boolean exactValues) {
		for (final CSVRendererNode child : getChildren()) {
			child.add(writer, exactValues);
		}
	}
	
}
