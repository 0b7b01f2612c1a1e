/*
 * Implements every callback of LineGraphSelectionListener with an empty body, so a subclass can
 * override only the selection events it needs and ignore the rest. No method keeps state or
 * returns a value, so calls in any order have no effect.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.List;

/**
 * Adapter for LineGraphSelectionListener 
 * Methods in this class are empty and can be overwritten by client code
 *
 */
public class LineGraphSelectionAdapter implements LineGraphSelectionListener {

	@Override
	public void graphSelected(LineGraphDataSet graph) {}

	@Override
	public void valueSelected(LineGraphDataSet graph, List<Value2D> value) {}

	@Override
	public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {}

	@Override
	public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {}

	@Override
	public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {}

	@Override
	public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {}

	@Override
	public void selectionClickedOn() {}

	@Override
	public void selectionReset() {}
	
}
