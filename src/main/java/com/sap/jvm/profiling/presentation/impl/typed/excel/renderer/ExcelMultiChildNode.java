/*
 * Renders each child in array order into the same sink; an empty array writes nothing, and the
 * group reports alignment -1 instead of any child's.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;

public final class ExcelMultiChildNode extends
		MultiChildNode<ExcelRendererNode> implements ExcelRendererNode {
	
	public ExcelMultiChildNode(ExcelRendererNode[] children) {
		super(children);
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
