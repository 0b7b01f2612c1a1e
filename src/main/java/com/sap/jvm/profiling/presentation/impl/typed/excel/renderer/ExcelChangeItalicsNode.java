/*
 * Wraps a child so its Excel output is written with italics switched on or off; the alignment is
 * taken from the child.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.ChangeItalicsNode;

public final class ExcelChangeItalicsNode extends ChangeItalicsNode<ExcelRendererNode> implements ExcelRendererNode {
	
	public ExcelChangeItalicsNode(boolean isItalics, ExcelRendererNode child) {
		super(isItalics, child);
	}
	
	@Override
	public int getAlignment() {
		return getChild().getAlignment();
	}
	
	@Override
	public void render(ExcelSink sink) {
		sink.pushItalic(isItalics());
		getChild().render(sink);
		// The same pop call ends bold and font size changes too, so each push here must be matched
		// by exactly one pop.
		sink.popFontStyleChange();
	}
	
}
