/*
 * Separator node for the Excel renderer: it reports alignment -1 and writes nothing, so separators
 * leave no trace in the output.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;

public class ExcelSeparatorNode extends SeparatorNode implements ExcelRendererNode {
	
	@Override
    public int getAlignment() {
		return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
		// separators produce no Excel output
	}
}
