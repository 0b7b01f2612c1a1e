/*
 * Raises the font size by the given increment for a child's output and reports the child's
 * alignment as its own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;

public final class ExcelFontSizeChangeNode extends
		FontSizeChangeNode<ExcelRendererNode> implements ExcelRendererNode {
	
	public ExcelFontSizeChangeNode(int increment, ExcelRendererNode child) {
		super(increment, child);
	}
	
	@Override
	public int getAlignment() {
		return getChild().getAlignment();
	}
	
	@Override
	public void render(ExcelSink sink) {
		sink.pushFontIncrease(getIncrement());
		getChild().render(sink);
		// Undone with the same pop as the bold and italics nodes, right after the child.
		sink.popFontStyleChange();
	}
	
}
