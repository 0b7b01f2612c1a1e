/*
 * Wraps a child so its Excel output is written with bold switched on or off, and reports the
 * child's alignment as its own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;

public final class ExcelChangeBoldNode extends ChangeBoldNode<ExcelRendererNode> implements ExcelRendererNode {
	
	public ExcelChangeBoldNode(boolean isBold, ExcelRendererNode child) {
		super(isBold, child);
	}
	
	@Override
	public int getAlignment() {
		return getChild().getAlignment();
	}
	
	@Override
	public void render(ExcelSink sink) {
		sink.pushBold(isBold());
		getChild().render(sink);
		// Popped only after the child has rendered, so the bold setting covers exactly the child's
		// output.
		sink.popFontStyleChange();
	}
	
}
