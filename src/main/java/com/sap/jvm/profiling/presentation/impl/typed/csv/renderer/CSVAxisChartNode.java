/*
 * Adapts the shared axis chart node for CSV rendering; it hands the axis type and label position
 * to the superclass, but its add method writes nothing, so axes never appear in CSV output.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;

/**
 * Axis chart node; charts are not written to CSV output.
 */
public class CSVAxisChartNode extends AxisChartNode implements CSVRendererNode {

	/**
	 * Constructor.
	 * 
	 * @param type the orientation of the axis
	 * @param position the position of the axis labels
	 */
	public CSVAxisChartNode(int type, int position) {
		super(type, position);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(CSVWriter writer, boolean exactValues) {
	}

}
