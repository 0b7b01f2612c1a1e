/*
 * Draws a stacked percentage bar: a full background at 1.0, then up to six segments, each in its
 * own sink color.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;

public final class ExcelPercentageBarNode extends PercentageBarNode implements ExcelRendererNode {
	
	@Override
	public int getAlignment() {
		return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
		// background bar first, then each segment on top; -1 means no color
		sink.drawPercentage(1.0, sink.getColor(4), -1);
		// A segment is drawn only if it is positive and larger than the next one; e.g. 0.8, 0.5,
		// 0.5 draws the first, skips the second, and the third depends on the fourth.
		if (getPercentage1() > 0.0 && getPercentage1() > getPercentage2()) {
			sink.drawPercentage(getPercentage1(), -1, sink.getColor(1));
		}
		
		if (getPercentage2() > 0.0 && getPercentage2() > getPercentage3()) {
			sink.drawPercentage(getPercentage2(), -1, sink.getColor(2));
		}
		
		if (getPercentage3() > 0.0 && getPercentage3() > getPercentage4()) {
			sink.drawPercentage(getPercentage3(), -1, sink.getColor(3));
		}
		
		if (getPercentage4() > 0.0 && getPercentage4() > getPercentage5()) {
			// Color 4 belongs to the background, so from here on the segments use colors 5 to 7.
			sink.drawPercentage(getPercentage4(), -1, sink.getColor(5));
		}
		
		if (getPercentage5() > 0.0 && getPercentage5() > getPercentage6()) {
			sink.drawPercentage(getPercentage5(), -1, sink.getColor(6));
		}
		
		if (getPercentage6() > 0.0) {
			sink.drawPercentage(getPercentage6(), -1, sink.getColor(7));
		}
	}
	
}
