/*
 * Lays out and paints bar charts in two steps that must run in order. prepareGraphArea splits each
 * raster slot into one narrow column per data set, records the x index each column shows, and
 * remembers the chart. drawGraph then looks up one data set's columns, draws a gray shadow and the
 * bars relative to the y position of zero, and for stacked data draws one segment per sub set.
 * paintBar picks colors, fades unselected bars, draws selection borders and appends each bar, in
 * display coordinates, to the chart's displayedBars list for hit testing. A data set absent from
 * the last prepareGraphArea call draws nothing.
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

	/**
	 * Columns per data set from the latest prepareGraphArea, cleared and rebuilt on every call.
	 */
	private Map<BarGraphDataSet, List<IndexedPaintArea>> preparedBarFields = new HashMap<BarGraphDataSet, List<IndexedPaintArea>>();
	/**
	 * Chart from the latest prepareGraphArea; paintBar reads its selection state and fills its
	 * displayedBars, so it must be set before drawGraph paints anything.
	 */
	private BarGraphChart preparedChart;
	
	/**
	 * One data set's column inside one raster slot, with the x index whose value it shows.
	 */
	static class IndexedPaintArea {
		double idx;
		Rectangle paintArea;
		
		public IndexedPaintArea(double idx, Rectangle paintArea) {
			this.idx = idx;
			this.paintArea = paintArea;
		}
	}
	
	void prepareGraphArea (List<Rectangle> barAreas, List<BarGraphDataSet> dataList, XYGraphAxesModel axes_model, BarGraphChart chart) {
		preparedChart = chart;
		chart.displayedBars.clear();
		
		preparedBarFields.clear();
		// Rounds minX down to a raster multiple, e.g. minX 23 with raster 10 gives 20; for minX
		// -23 the remainder is -3, giving -20, so the next step lowers it to -30.
		double idx = axes_model.getMinX() - axes_model.getMinX() % axes_model.getXAxisRasterSize();  // first visible 
		if (axes_model.getMinX() < 0) {
			idx -= axes_model.getXAxisRasterSize();
		}
		// With no slots the map stays empty and drawGraph paints nothing.
		if (barAreas.isEmpty()) {
			return;
		}
		// 80% of the first slot's width is shared among the data sets, e.g. width 50 with 2 sets
		// gives 20 pixels each; every slot is assumed to be as wide as the first.
		int delta = (int)((barAreas.get(0).width*0.8) / dataList.size());
		for (int i = 0; i < barAreas.size(); ++i) {
			for (int j = 0; j < dataList.size(); ++j) {
				if (!preparedBarFields.containsKey(dataList.get(j))) {
					preparedBarFields.put(dataList.get(j), new ArrayList<IndexedPaintArea>());
				}
				List<IndexedPaintArea> paintAreas = preparedBarFields.get(dataList.get(j));
				// Column j starts 4 pixels into the slot plus j columns, one pixel narrower than
				// delta to leave a gap, e.g. slot x 100 and delta 20 gives x 104 and 124, width
				// 19.
				paintAreas.add(new IndexedPaintArea(idx, new Rectangle(barAreas.get(i).x+4+delta*j, barAreas.get(i).y, delta-1, barAreas.get(i).height)));
			}
			// Slot i therefore shows the first index plus i raster steps.
			idx += axes_model.getXAxisRasterSize();
		}
	}

	public void drawGraph(BarGraphDataSet data, Renderer renderer,
			XYGraphAxesModel axes_model) {
		
		List<IndexedPaintArea> paintAreas = preparedBarFields.get(data);
		GraphAxisModel yAxis = axes_model.getYAxis();
		if (paintAreas != null) {
			// Pixel position of the value zero, the baseline every bar grows from.
			int yRref = yAxis.getPosition(renderer.getHeight(), 0);
			for (IndexedPaintArea i : paintAreas) {
				// Indexes before the data or past its end get no bar.
				if (i.idx >= 0 && i.idx < data.getSize()) {
					double yValue = data.getYValueAt(i.idx);
					int yValPos = yAxis.getPosition(renderer.getHeight(), yValue);
					int height;
					int yPos;
					// yPos takes the larger of the two positions and height their distance, so
					// values on either side of zero produce a positive height.
					if (yValPos>yRref) { height = yValPos - yRref; yPos = yValPos; }
					else { height = yRref - yValPos; yPos = yRref; }
					if (yValue != 0) {
						renderer.setFillColor(Color.LIGHT_GRAY);
						renderer.fillRectangle(i.paintArea.x+2, yPos-2, i.paintArea.width+1, height+1);						
					}
					// Stacks the sub sets: each nonzero value adds its offset from the baseline,
					// and a segment spans from the previous top to the new one, e.g. baseline 100
					// and positions 130 then 120 give tops 130 and 150 with heights 29 and 19.
					if (data.getType() == XYGraphDataSet.GraphType.COMBINED) {
						AccBarGraphDataSet accData = (AccBarGraphDataSet)data.getData(null);
						height = yRref;
						int low = height;
						for (BarGraphDataSet set : accData.getDataSets()) {
							double val = set.getYValueAt(i.idx);
							if (val != 0) {
								height += yAxis.getPosition(renderer.getHeight(), val) - yRref;
								paintBar(renderer, set, (int)i.idx, i.paintArea.x, height, i.paintArea.width, height - low - 1);
								low = height;
							}
						}
					}
					else {
						paintBar (renderer, data, (int)i.idx, i.paintArea.x, yPos, i.paintArea.width, height);
					}

				}
			}
		}
	}
	
	/**
	 * The caller passes x, y, width and height already in paint-area coordinates; the bar is also
	 * recorded in display coordinates.
	 */
	private void paintBar(Renderer renderer, BarGraphDataSet data, int idx, int x, int y, int width, int height) {
		Color fillColor;
		Color borderColor;
		// Colored sets take the fill color from the value at this index, other sets use the graph
		// color; the border is always a darker fill.
		if (data.getType() == XYGraphDataSet.GraphType.COLORED) {
			ColoredBarGraphDataSet colorData = (ColoredBarGraphDataSet)data;
			fillColor = colorData.getColor(colorData.getValueAt(idx));
			borderColor = Color.darker(fillColor);
		}
		else {
			fillColor = data.getGraphColor();
			borderColor = Color.darker(fillColor);
		}
		
		Value2D value = data.getValueAt(idx);
		// While any bar is selected, every other bar is blended with white at factor 0.4 so the
		// selection stands out.
		if (preparedChart.isAnySelected() && !preparedChart.isSelected(data, value)) {
			fillColor = Color.alpha(fillColor, Color.WHITE, 0.4);
			borderColor = Color.alpha(borderColor, Color.WHITE, 0.4);
		}
	
		renderer.setFillColor(fillColor);
		renderer.setForeground(borderColor);
		Rectangle graphArea = renderer.getPainArea();
		// Converted to display coordinates so DisplayedBar hit tests compare with mouse positions.
		Rectangle barArea = new Rectangle(graphArea.getXonDisplay(x), graphArea.getYonDisplay(y), width, height);
		preparedChart.displayedBars.add(new DisplayedBar(barArea, data, idx));
		renderer.fillRectangle(x, y, width, height);
		renderer.drawRectangle(x, y, width, height);
		
		// draw selection effect
		if (preparedChart.isSelected(data, value)) {
			// draw additional border
			if (width > 1 && height > 1) {
				// Up to three nested borders, one pixel further in each, while width and height
				// stay above 1, 3 and 5, e.g. a 4 by 10 bar gets two.
				renderer.drawRectangle(x + 1, y - 1, width - 2, height - 2);
				if (width > 3 && height > 3) {
					renderer.drawRectangle(x + 2, y - 2, width - 4, height - 4);
					if (width > 5 && height > 5) {
						renderer.drawRectangle(x + 3, y - 3, width - 6, height - 6);
					}
				}
			}
		}
	}
	
	/**
	 * Record of one painted bar for hit testing; its rectangle is in display coordinates.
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
