package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;

public class ExcelLineCartNode extends LineChartNode implements ExcelRendererNode {

	/**
	 * Like the other chart nodes, alignment is 0 and render writes nothing.
	 */
	@Override
    public int getAlignment() {
		return 0;
	}
	
	@Override
	public void render(ExcelSink sink) {
		// charts are not written to the Excel output
	}
}
