/*
 * Wraps one double so the sink receives it through writeDouble as a numeric cell, while both
 * string forms use Double.toString.
 */
package com.sap.jvm.profiling.presentation.impl.excel;

import com.sap.jvm.profiling.presentation.impl.typed.excel.renderer.ExcelRendererNode;

public class ExcelDoubleNode implements ExcelRendererNode{
	private final double value;

	public ExcelDoubleNode(double value)
	{
		this.value = value;
	}

	@Override
	public String asString() {
		return Double.toString(value);
	}

	@Override
	public int getAlignment() {
		return 0;
	}

	@Override
	public void render(ExcelSink sink) {
		sink.writeDouble(value);
	}

	@Override
	public String asValueString() {
		// Same text as asString, e.g. 2.5 gives "2.5".
		return asString();
	}
}
