/*
 * Turns bar data sets appended to registered bar charts into entries on a shared legend container,
 * and keeps legend selection in step with those charts. Each registered chart calls back
 * appendedGraph, which adds one entry per combined sub-item, one per colored value with non-blank
 * text, or one for any other data set. The handlers read and change selection across all
 * registered charts, so an entry reads as selected only when every chart holding its data has it
 * selected.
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

public class BarGraphLegendContributor implements XYGraphContainerListener<BarGraphDataSet> {

	private GraphChartContainer container;
	private List<BarGraphChart> charts = new ArrayList<BarGraphChart>();
	
	/**
	 * Turns on legend display and item selection on the container, which is what lets the handlers
	 * below receive clicks.
	 */
	public BarGraphLegendContributor(GraphChartContainer container) {
		this.container = container;
		container.enableLegend(true);
		container.enableLegendItemSelection(true);
	}
	
	/**
	 * A chart already in the list is ignored, so it is not subscribed twice and its graphs do not
	 * produce duplicate entries.
	 */
	public void registerChartLegendContributor(BarGraphChart chart){
		if(!charts.contains(chart)){
			charts.add(chart);
			chart.addGraphContainerListener(this);
		}
	}

	@Override
	public void appendedGraph(BarGraphDataSet graph) {
		if(graph.getType() == XYGraphDataSet.GraphType.COMBINED){
			// The cast expects every combined sub-item to be a bar data set itself.
			for(XYGraphDataSet item : graph.getCombinedItems()){
				container.addLegendItem(item.getName(), item.getGraphColor(), new BarHandler((BarGraphDataSet) item));
			}
		} else if(graph.getType() == XYGraphDataSet.GraphType.COLORED){
			ColoredBarGraphDataSet cData = (ColoredBarGraphDataSet) graph;
			for(Value2D value : cData){
				String itemText = cData.getText(value);
				// Values whose text is null or blank get no legend entry.
				if(itemText != null && itemText.trim().length() > 0){
					container.addLegendItem(itemText, cData.getColor(value), new ColorBarHandler(graph,value));
				}
			}
		} else {
			container.addLegendItem(graph.getName(), graph.getGraphColor(), new BarHandler(graph));
		}
	}

	@Override
	public void removedGraph(BarGraphDataSet graph) {
		
	}

	@Override
	public void removedAllGraphs(ArrayList<BarGraphDataSet> graphs) {
		
	}
	
	
	private class BarHandler implements LegendSelectionHandler {

		BarGraphDataSet data;
		
		public BarHandler(BarGraphDataSet data){
			this.data = data;
		}
		
		@Override
		public void toggleSelection(LegendItem item) {
			// The combined state is read first, so if any chart holding the data has it
			// unselected, the toggle selects it on all charts.
			boolean state = !getSelection(item);
			for(BarGraphChart chart : charts){
				chart.setSelection(data, state, true);
			}		
		}

		@Override
		public boolean getSelection(LegendItem item) {
			for(BarGraphChart chart : charts){
				// Charts that do not contain the data are skipped; with no such chart the item
				// reports selected.
				if(chart.contains(data) && !chart.isSelected(data)){
					return false;
				}
			}
			return true;
		}

		@Override
		public void resetSelection(LegendItem item) {
			for(BarGraphChart chart : charts){
				chart.setSelection(data, false, true);
			}
		}
		
	}
	
	private class ColorBarHandler implements LegendSelectionHandler {

		Value2D value;
		BarGraphDataSet data;
		
		public ColorBarHandler(BarGraphDataSet data, Value2D value){
			this.data = data;
			this.value = value;
		}
		
		@Override
		public void toggleSelection(LegendItem item) {
			boolean state = !getSelection(item);
			for(BarGraphChart chart : charts){
				chart.setSingleSelection(data, value, state, true);
			}	
		}

		@Override
		public boolean getSelection(LegendItem item) {
			for(BarGraphChart chart : charts){
				if(chart.contains(data) && !chart.isSelected(data, value)){
					return false;
				}
			}
			return true;
		}

		@Override
		public void resetSelection(LegendItem item) {
			for(BarGraphChart chart : charts){
				// Reset clears selection for the whole data set, not just this value.
				chart.setSelection(data, false, true);
			}
		}
		
	}

}
