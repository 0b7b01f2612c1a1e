/*
 * Pushes seven colors onto the sink while a child renders, then pops them again, and reports the
 * child's alignment as its own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.ColorNode;

public final class ExcelColorNode extends ColorNode<ExcelRendererNode> implements ExcelRendererNode {
	
	public ExcelColorNode(int color1, int color2, int color3,
			int color4, int color5, int color6, int color7,
			ExcelRendererNode child) {
		super(color1, color2, color3, color4, color5, color6, color7, child);
	}
	
	@Override
	public int getAlignment() {
		return getChild().getAlignment();
	}
	
	@Override
	public void render(ExcelSink sink) {
		// All seven colors go in with one push and leave with one popColors call, so that pair has
		// to stay wrapped around the child.
		sink.pushColors(getColor1(), getColor2(), getColor3(), getColor4(),
				getColor5(), getColor6(), getColor7());
		getChild().render(sink);
		sink.popColors();
	}
	
}
