package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;

/** Renders a bar displaying up to six different percentage values with their respective colors  */
public final class ExcelPercentageBarNode extends PercentageBarNode implements ExcelRendererNode {
	@Override public int getAlignment() { return -1; }

	@Override public void render(ExcelSink sink) {
		// full-width background bar, then one segment per non-zero percentage (-1 = no color)
		sink.drawPercentage(1.0, sink.getColor(4), -1);
		// Color 4 is the background, so segments 1 to 3 use colors 1 to 3 and segments 4 to 6
		// shift to colors 5 to 7. A zero or negative percentage draws no segment.
		if (getPercentage1() > 0) { sink.drawPercentage(getPercentage1(), -1, sink.getColor(1)); }
		if (getPercentage2() > 0) { sink.drawPercentage(getPercentage2(), -1, sink.getColor(2)); }
		if (getPercentage3() > 0) { sink.drawPercentage(getPercentage3(), -1, sink.getColor(3)); }
		if (getPercentage4() > 0) { sink.drawPercentage(getPercentage4(), -1, sink.getColor(5)); }
		if (getPercentage5() > 0) { sink.drawPercentage(getPercentage5(), -1, sink.getColor(6)); }
		if (getPercentage6() > 0) { sink.drawPercentage(getPercentage6(), -1, sink.getColor(7)); }
	}
}
