/*
 * Asks the sink to add space of the node's width, the only value its constructor takes, and
 * reports alignment -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;

public class ExcelSpaceNode extends SpaceNode implements ExcelRendererNode {

	public ExcelSpaceNode(int width) {
	    super(width);
    }
	
	@Override
	public int getAlignment() {
	    return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
		sink.addSpace(getWidth());
	}
}
