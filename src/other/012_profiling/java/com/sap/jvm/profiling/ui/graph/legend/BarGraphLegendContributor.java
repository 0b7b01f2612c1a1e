/*
 * Builds the legend of one chart container from bar graph data sets and links each legend item to
 * selection on the registered bar charts. Registered charts report appended data sets back through
 * appendedGraph. It adds one legend item per plain data set, per member of a combined set, or per
 * labelled value of a colored set. Each item's handler reads and sets selection across the shared
 * charts list at call time, so a chart registered later is included too.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.XYGraphContainerListener;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.ArrayList;
import java.util.List;

public class BarGraphLegendContributor implements XYGraphContainerListener<BarGraphDataSet>{

	private GraphChartContainer container;
	/**
	 * Charts whose selection the legend handlers read and set; registerChartLegendContributor
	 * keeps it free of duplicates.
	 */
	private List<BarGraphChart> charts = new ArrayList<BarGraphChart>();


	private class BarHandler implements LegendSelectionHandler{
		BarGraphDataSet data = null;

		public BarHandler(BarGraphDataSet data){
			this.data = data;
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public void toggleSelection(LegendItem item) {
			// Flips the combined state: if every chart holding the data set has it selected, all
			// charts deselect it, otherwise all select it.
			boolean state = !getSelection(item);
			
			for (BarGraphChart chart : charts) {
				chart.setSelection(data, state, true);
			}
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public boolean getSelection(LegendItem item) {
			// Charts that do not hold the data set are skipped. With chart A holding it selected
			// and chart B not holding it, the result is true, and with no charts at all it is also
			// true.
			for (BarGraphChart chart : charts)
				if (chart.contains(data) && !chart.isSelected(data))
					return false;
			return true;
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public void resetSelection(LegendItem item) {
			for (BarGraphChart chart : charts)
				chart.setSelection(data,false, true);
		}	
	}

	private class ColorBarHandler implements LegendSelectionHandler{
		Value2D value = null;
		BarGraphDataSet data = null;

		public ColorBarHandler(BarGraphDataSet data, Value2D value){
			this.data = data;
			this.value = value;
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public void toggleSelection(LegendItem item) {
			boolean state = !getSelection(item);
			for (BarGraphChart chart : charts)
				chart.setSingleSelection(data, value, state, true);
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public boolean getSelection(LegendItem item) {
			for (BarGraphChart chart : charts)
				if (chart.contains(data) && !chart.isSelected(data, value))
					return false;
			return true;
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public void resetSelection(LegendItem item) {
			// Clears the selection of the whole data set through setSelection rather than only
			// this value.
			for (BarGraphChart chart : charts)
				chart.setSelection(data,false, true);
		}	
	}

	public BarGraphLegendContributor(GraphChartContainer container){
		this.container = container;
		// Enables the container's legend and legend item selection before any items are added.
		container.enableLegend(true);
		container.enableLegendItemSelection(true);
	}

	public void registerChartLegendContributor(BarGraphChart chart){
		// A chart already registered is ignored, so this contributor is added as its listener only
		// once.
		if (!charts.contains(chart)){
			this.charts.add(chart);
			chart.addGraphContainerListener(this);
		}
	}

	@Override
	public void appendedGraph(BarGraphDataSet graph) {
		//in case this is a combined graph, add each of the items to the legend container
		if (graph.getType() == XYGraphDataSet.GraphType.COMBINED)
			for (XYGraphDataSet item : graph.getCombinedItems()){
				// Each member of a combined set gets its own item with its own name and color; the
				// cast requires every member to be a bar data set.
				container.addLegendItem(item.getName(), item.getGraphColor(), new BarHandler((BarGraphDataSet) item));
		}
		//in case this is a colored bar graph, show them separately
		else if (graph.getType() == XYGraphDataSet.GraphType.COLORED){
			ColoredBarGraphDataSet cData = (ColoredBarGraphDataSet) graph;
			for (Value2D value : cData){
				String itemText = cData.getText(value);
				// Values whose text is null, empty or only whitespace get no legend item.
				if (itemText != null && itemText.trim().length() > 0)
					container.addLegendItem(itemText, cData.getColor(value), new ColorBarHandler(graph, value));
			}
		}
		else
			container.addLegendItem(graph.getName(), graph.getGraphColor(), new BarHandler(graph));
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void removedGraph(BarGraphDataSet graph) {
		
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void removedAllGraphs(ArrayList<BarGraphDataSet> graphList) {
		
	}
}
