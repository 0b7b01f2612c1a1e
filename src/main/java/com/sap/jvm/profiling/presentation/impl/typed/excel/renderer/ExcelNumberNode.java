/*
 * Writes a number to the sink as text, using the string form from asString, and reports alignment
 * -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;

public final class ExcelNumberNode extends NumberNode implements ExcelRendererNode {
	
	@Override
	public int getAlignment() {
		return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
		sink.writeText(asString());
	}
	
}
