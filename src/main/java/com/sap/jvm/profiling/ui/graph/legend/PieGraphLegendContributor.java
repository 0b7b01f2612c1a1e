/*
 * Feeds the slices of registered pie charts into a container's legend and ties each legend item to
 * the selection of same-named slices. The constructor turns on the legend and item selection in
 * the container. updateLegend adds one item per piece for each registered chart that has a pie
 * graph. Each item's handler matches pieces by name, so one legend item selects or clears matching
 * slices in every registered chart.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieGraphLegendContributor {

	private GraphChartContainer container;
	
	private List<PieGraphChart> charts = new ArrayList<PieGraphChart>();
	
	public PieGraphLegendContributor(GraphChartContainer container) {
		this.container = container;
		container.enableLegend(true);
		container.enableLegendItemSelection(true);
	}
	
	public void registerChartLegendContributor(PieGraphChart chart) {
		// Registration uses equals, so registering the same chart twice keeps one entry.
		if (!charts.contains(chart)) {
			charts.add(chart);
		}
	}

	public void updateLegend() {
		for (PieGraphChart chart : charts) {
			if (chart.getPieGraph() != null) {
				PieGraphDataSet data = chart.getPieGraph().getDataSet();
				for (PieGraphDataSet.PiePiece piece : data.getPieces()) {
					// Items are added for each chart separately. Two charts that both have a piece
					// named X cause two addLegendItem calls for X.
					container.addLegendItem(piece.getName(), piece.getColor(), new PiePieceHandler(piece));
				}
			}
		}
	}

	private class PiePieceHandler implements LegendSelectionHandler {
		
		private PieGraphDataSet.PiePiece piece;
		
		public PiePieceHandler(PieGraphDataSet.PiePiece piece) {
			this.piece = piece;
		}
	
		@Override
		public void toggleSelection(LegendItem item) {
			/* 
			 * Selection set true if not all pieces in the dataset are 
			 * currently selected 
			 */
			boolean selectionState = !getSelection(item);
			for (PieGraphChart chart : charts) {
				if (chart.getPieGraph() == null) {
					continue;
				}
				for (PieGraphDataSet.PiePiece p : chart.getPieGraph().getDataSet().getPieces()) {
					if (p.getName().equals(piece.getName())) {
						chart.setSelection(chart.getPieGraph().getDataSet(), p, selectionState, true);
					}
				}
			}
			// The container refreshes once, after all matching pieces have been changed.
			container.refresh();
		}

		@Override
		public boolean getSelection(LegendItem item) {
			for (PieGraphChart chart : charts) {
				if (chart.getPieGraph() == null) {
					continue;
				}
				for (PieGraphDataSet.PiePiece p : chart.getPieGraph().getDataSet().getPieces()) {
					if (p.getName().equals(piece.getName()) && !p.isSelected()) {
						return false;
					}
				}
			}
			// Also reached when no registered chart has a matching piece, so toggling then sets
			// false and changes nothing.
			return true;
		}

		@Override
		public void resetSelection(LegendItem item) {
			for (PieGraphChart chart : charts) {
				if (chart.getPieGraph() == null) {
					continue;
				}
				for (PieGraphDataSet.PiePiece p : chart.getPieGraph().getDataSet().getPieces()) {
					if (p.getName().equals(piece.getName())) {
						// Clears every matching piece, whatever its current state.
						chart.setSelection(chart.getPieGraph().getDataSet(), p, false, true);
					}
				}
			}
			container.refresh();
		}
		
	}

}
