/*
 * Holds the children plus an order array in the base class; render writes the children in the
 * sequence getChildren returns, and alignment is always -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.OrderedMultiChildNode;

public final class ExcelOrderedMultiChildNode extends
		OrderedMultiChildNode<ExcelRendererNode> implements ExcelRendererNode {
	
	public ExcelOrderedMultiChildNode(int[] order,
			ExcelRendererNode[] children) {
		super(order, children);
	}
	
	@Override
	public int getAlignment() {
		return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
		for (ExcelRendererNode node : getChildren()) {
			node.render(sink);
		}
	}
	
}
