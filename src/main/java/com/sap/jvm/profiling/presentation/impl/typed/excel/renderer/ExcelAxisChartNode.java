/*
 * Chart node for the Excel renderer that keeps orientation and label position in the base class
 * but writes nothing to the sink and reports alignment 0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;

public class ExcelAxisChartNode extends AxisChartNode implements ExcelRendererNode {
	
	public ExcelAxisChartNode(int orientation, int labelPosition) {
		super(orientation, labelPosition);
	}
	
	@Override
	public int getAlignment() {
		return 0;
	}
	
	@Override
	public void render(ExcelSink sink) {
		// charts are not written to the Excel output
	}
	
}
