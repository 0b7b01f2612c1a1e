/*
 * Picks one of several child nodes by the selected index and hands both the alignment query and
 * rendering to that one only.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;

public final class ExcelAlternateNode extends AlternateNode<ExcelRendererNode> implements ExcelRendererNode {
	
	public ExcelAlternateNode(int selected, ExcelRendererNode[] alternatives) {
		// The base constructor takes the array first and the index second, the reverse of this
		// constructor.
		super(alternatives, selected);
	}
	
	@Override
	public int getAlignment() {
	    return getSelected().getAlignment();
	}
	
	@Override
	public void render(ExcelSink sink) {
	    getSelected().render(sink);
	}
	
}
