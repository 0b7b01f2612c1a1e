/*
 * Writes the node's text to the sink and, like the other leaf nodes here, reports alignment -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class ExcelTextNode extends TextNode implements ExcelRendererNode {
	
	public ExcelTextNode(String text) {
		super(text);
	}
	
	@Override
	public int getAlignment() {
		return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
		sink.writeText(getText());
	}
	
}
