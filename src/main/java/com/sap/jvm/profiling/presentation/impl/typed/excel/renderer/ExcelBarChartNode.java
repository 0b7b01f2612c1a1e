package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;

public class ExcelBarChartNode extends BarChartNode implements ExcelRendererNode {
	
	/**
	 * Returns 0 like the other chart nodes; render writes nothing for charts.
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
