/*
 * Lays out and paints bar charts in two phases that share preparedBarFields and preparedChart.
 * prepareGraphArea splits each raster slot among the data sets and stores, for each set, one
 * x-index and rectangle per slot. drawGraph reads a set's stored slots and paints a bar for each
 * index inside the set's range. paintBar records every painted bar in the chart's displayedBars
 * for hit testing. drawGraph paints nothing for a set that has no prepared entry, so preparation
 * must come first.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.AccBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarGraphRenderer implements XYGraphRenderer<BarGraphDataSet> {
	private Map<BarGraphDataSet, List<IndexedPaintArea>> preparedBarFields = new HashMap<BarGraphDataSet, List<IndexedPaintArea>>();

	private BarGraphChart preparedChart;

	/**
	 * Pairs an x value on the raster with the pixel rectangle reserved for one data set's bar at
	 * that value.
	 */
	static class IndexedPaintArea {
		double idx;
		Rectangle paintArea;

		public IndexedPaintArea(double idx, Rectangle paintArea) {
			this.idx = idx;
			this.paintArea = paintArea;
		}
	}

	void prepareGraphArea(List<Rectangle> barAreas, List<BarGraphDataSet> dataList, XYGraphAxesModel axes_model, BarGraphChart chart) {
		preparedChart = chart;
		// Old bars and slots are cleared before the empty check, so an empty barAreas leaves
		// nothing to draw or hit.
		chart.displayedBars.clear();
		preparedBarFields.clear();
		// Starts at minX rounded to a raster multiple. With minX 7.5 and raster 2 this gives 6;
		// with minX -3 the remainder is -1, giving -2, and the branch below lowers that to -4.
		double idx = axes_model.getMinX() - axes_model.getMinX() % axes_model.getXAxisRasterSize();
		if (axes_model.getMinX() < 0) {
			idx -= axes_model.getXAxisRasterSize();
		}
		if (barAreas.isEmpty())
			return;
		// Each set gets 80% of the first slot's width divided by the set count, and that width is
		// used for every slot. A width of 100 with 2 sets gives 40, so bars sit at x+4 and x+44,
		// each 39 wide.
		int delta = (int)(0.8 * barAreas.get(0).width / dataList.size());
		for (int i = 0; i < barAreas.size(); i++) {
			for (int j = 0; j < dataList.size(); j++) {
				if (!preparedBarFields.containsKey(dataList.get(j))) {
					preparedBarFields.put(dataList.get(j), new ArrayList<IndexedPaintArea>());
				}
				List<IndexedPaintArea> paintAreas = preparedBarFields.get(dataList.get(j));
				paintAreas.add(new IndexedPaintArea(idx, new Rectangle(barAreas.get(i).x + 4 + delta * j, barAreas.get(i).y, delta - 1, barAreas.get(i).height)));
			}
			// Each slot advances the x value by one raster step, so slot i maps to start + i *
			// raster.
			idx += axes_model.getXAxisRasterSize();
		}
	}

	@Override
	public void drawGraph(BarGraphDataSet data, Renderer renderer, XYGraphAxesModel axes_model) {
		List<IndexedPaintArea> paintAreas = preparedBarFields.get(data);
		GraphAxisModel yAxis = axes_model.getYAxis();
		if (paintAreas != null) {
			// The pixel position of value 0 is the bar's baseline. The height is the distance to
			// the value's pixel and yPos is the larger of the two positions; for example, baseline
			// 200 and value 150 give height 50 and yPos 200.
			int yRref = yAxis.getPosition(renderer.getHeight(), 0.0);
			for (IndexedPaintArea i : paintAreas) {
				// Indices outside 0 to size - 1 are skipped.
				if (i.idx >= 0 && i.idx < data.getSize()) {
					double yValue = data.getYValueAt(i.idx);
					int yValPos = yAxis.getPosition(renderer.getHeight(), yValue);
					int height, yPos;
					if (yValPos > yRref) {
						height = yValPos - yRref;
						yPos = yValPos;
					} else {
						height = yRref - yValPos;
						yPos = yRref;
					}
					// A light-gray shadow offset by 2 px is drawn first, except for zero values.
					if(yValue != 0) {
						renderer.setFillColor(Color.LIGHT_GRAY);
						renderer.fillRectangle(i.paintArea.x + 2,  yPos - 2, i.paintArea.width + 1, height + 1);
					}
					// Combined sets are stacked, and each nonzero part adds its pixel offset above
					// the previous top. With baseline 200 and offsets 30 then 20, the parts end at
					// 230 and 250, with heights 29 and 19.
					if (data.getType() == XYGraphDataSet.GraphType.COMBINED) {
						AccBarGraphDataSet accData = (AccBarGraphDataSet) data.getData(null);
						height = yRref;
						int low = height;
						for(BarGraphDataSet set : accData.getDataSets()) {
							double val = set.getYValueAt(i.idx);
							if (val != 0) {
								height += yAxis.getPosition(renderer.getHeight(), val) - yRref;
								// The sub-set is passed, so color, selection and hit records
								// follow each stacked part.
								paintBar(renderer, set, (int)i.idx, i.paintArea.x, height, i.paintArea.width, height - low - 1);
								low = height;
							}
						}
					} else {
						paintBar(renderer, data, (int)i.idx, i.paintArea.x, yPos, i.paintArea.width, height);
					}
				}
			}
		}
	}

	private void paintBar(Renderer renderer, BarGraphDataSet data, int idx, int x, int y, int width, int height) {
		Color fillColor;
		Color borderColor;
		// Colored sets take the fill color from the value at the index, other sets use the graph
		// color, and the border is always a darker shade of the fill.
		if (data.getType() == XYGraphDataSet.GraphType.COLORED) {
			ColoredBarGraphDataSet colorData = (ColoredBarGraphDataSet)data;
			fillColor = colorData.getColor(colorData.getValueAt(idx));
			borderColor = Color.darker(fillColor);
		} else {
			fillColor = data.getGraphColor();
			borderColor = Color.darker(fillColor);
		}
		Value2D value = data.getValueAt(idx);
		// While any bar is selected, unselected bars are blended 40% toward white.
		if(preparedChart.isAnySelected() && !preparedChart.isSelected(data, value)) {
			fillColor = Color.alpha(fillColor, Color.WHITE, 0.4);
			borderColor = Color.alpha(borderColor, Color.WHITE, 0.4);
		}
		renderer.setFillColor(fillColor);
		renderer.setForeground(borderColor);
		Rectangle graphArea = renderer.getPainArea();
		// The stored rectangle is converted to display coordinates through the paint area, so hit
		// tests use screen positions.
		Rectangle barArea = new Rectangle(graphArea.getXonDisplay(x), graphArea.getYonDisplay(y), width, height);
		preparedChart.displayedBars.add(new DisplayedBar(barArea, data, idx));
		// The fill is translucent, and alpha is reset to 255 so the border and later drawing are
		// opaque.
		renderer.setAlpha(130);
		renderer.fillRectangle(x, y, width, height);
		renderer.setAlpha(255);
		renderer.drawRectangle(x, y, width, height);
		// Selected bars get up to three inner outlines, each only if the bar is large enough; a 5
		// px wide bar gets two.
		if (preparedChart.isSelected(data, value)) {
			if (width > 1 && height > 1){
				renderer.drawRectangle(x + 1, y - 1, width - 2, height - 2);
				if (width > 3 && height > 3){
					renderer.drawRectangle(x + 2, y - 2, width - 4, height - 4);
					if (width > 5 && height > 5){
						renderer.drawRectangle(x + 3, y - 3, width - 6, height - 6);
					}
				}
			}
		}
	}

	/**
	 * Records one painted bar's display rectangle with its data set and index, for hit testing by
	 * point or by x range.
	 */
	public static class DisplayedBar {
		private Rectangle viewRec;
		private BarGraphDataSet set;
		private int idx;
		public DisplayedBar(Rectangle viewRec, BarGraphDataSet set, int idx) {
			this.viewRec = viewRec;
			this.set = set;
			this.idx = idx;
		}
		public BarGraphDataSet getDataSet() {
			return set;
		}
		public int getIndex() {
			return idx;
		}
		public Rectangle getViewRect() {
			return viewRec;
		}
		public boolean isIn(int x, int y) {
			return viewRec.isIn(x, y);
		}
		public boolean isInXRange(int x) {
			return viewRec.isInXRange(x);
		}
	}
}
