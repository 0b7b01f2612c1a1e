package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;

public class ExcelPieChartNode extends PieChartNode implements ExcelRendererNode {

	/**
	 * Pie charts match the other chart nodes: alignment 0 and no Excel output.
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
