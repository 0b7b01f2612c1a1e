package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;

public class ExcelBarsChartNode extends BarsChartNode implements ExcelRendererNode {
	
	/**
	 * Fixed at 0, matching the other chart nodes, whose render also writes nothing.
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
