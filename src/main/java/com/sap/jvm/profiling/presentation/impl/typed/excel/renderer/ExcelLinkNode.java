/*
 * Wraps a child as a link but passes null for the base class's two other arguments and renders
 * only the child, so no link data reaches the sink.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;

public class ExcelLinkNode extends LinkNode<ExcelRendererNode> implements ExcelRendererNode {

	public ExcelLinkNode(ExcelRendererNode child) {
		super(null, null, child);
	}

	@Override
    public int getAlignment() {
	    return getChild().getAlignment();
    }
	
	@Override
	public void render(ExcelSink sink) {
	    getChild().render(sink);
    }
	
}
