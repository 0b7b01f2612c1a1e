/*
 * Keeps a selectable legend in step with the bar datasets that a chart container reports as
 * appended or removed. Each appended dataset becomes one or more legend items. A combined set
 * gives one item per member, a colored set gives one item per value whose text is not blank, and
 * any other set gives one item for itself. Items read their color and text from their dataset each
 * time they are asked, and they ask the owning chart whether they are selected, so the items
 * themselves hold no selection state.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.GraphLegend;
import com.sap.jvm.profiling.ui.graph.legend.LegendItem;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

public class BarGraphLegend extends GraphLegend implements XYGraphContainerListener<BarGraphDataSet> {

	private BarGraphChart chart;

	public BarGraphLegend(Renderer renderer, BarGraphChart chart) {
		super(renderer);
		this.chart = chart;
		// Selection is switched on so that the base legend can mark items the chart reports as
		// selected.
		setItemSelectionEnabled(true);
	}

	@Override
	public void appendedGraph(BarGraphDataSet graph) {
		// For a combined set, each member is cast to BarGraphDataSet, so each member must be a bar
		// dataset or the cast throws ClassCastException.
		if (graph.getType() == XYGraphDataSet.GraphType.COMBINED) {
			for (XYGraphDataSet item : graph.getCombinedItems()) {
				appendItem(new BarLegendItem((BarGraphDataSet)item));
			}
		} else if (graph.getType() == XYGraphDataSet.GraphType.COLORED) {
			ColoredBarGraphDataSet cData = (ColoredBarGraphDataSet) graph;
			for (Value2D value : cData) {
				String itemText = cData.getText(value);
				// Values whose text is null or only whitespace, such as "  ", get no legend entry
				// at all.
				if (itemText != null && itemText.trim().length() > 0) {
					appendItem(new ColoredBarLegendItem(value, cData));
				}
			}
		} else {
			appendItem(new BarLegendItem(graph));
		}
	}
	
	public void removedAllGraphs(ArrayList<BarGraphDataSet> graphs) {
		removeAllItems();
	}
	
	public void removedGraph(BarGraphDataSet graph) {
		// Hands the dataset itself to removeItem, even though the items appended for it are
		// BarLegendItem wrappers.
		removeItem(graph);
	}

	public class BarLegendItem implements LegendItem {
		private BarGraphDataSet set;
		
		public BarLegendItem(BarGraphDataSet set) {
			this.set = set;
		}

		public Color getItemColor() {
			return set.getItemColor();
		}

		public String getItemText() {
			return set.getName();
		}

		public boolean isSelected() {
			// Asks the chart on every call, so the legend follows selection changes made elsewhere
			// without needing a notification.
			return chart.isSelected(set);
		}

		public boolean isSeparatorItem() {
			return false;
		}
		
		
	}

	public class ColoredBarLegendItem implements LegendItem {
		private Value2D value;
		private ColoredBarGraphDataSet data;
		
		public ColoredBarLegendItem(Value2D value, ColoredBarGraphDataSet data) {
			this.value = value;
			this.data = data;
		}

		public Color getItemColor() {
			return data.getColor(value);
		}

		public String getItemText() {
			return data.getText(value);
		}

		public boolean isSelected() {
			// Selection of a colored item is tracked per value within its dataset, not for the
			// dataset as a whole.
			return chart.isSelected(data, value);
		}

		public boolean isSeparatorItem() {
			return false;
		}
		
		public Value2D getValue() {
			return value;
		}
		
		public ColoredBarGraphDataSet getData() {
			return data;
		}
		
		public int getValueIndex() {
			// The x coordinate of the value serves as its index and is narrowed with an int cast.
			return (int) value.x;
		}
	}
}
