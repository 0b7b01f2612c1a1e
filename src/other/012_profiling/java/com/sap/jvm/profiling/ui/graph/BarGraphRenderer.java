/*
 * Paints bar graphs in two phases: prepareGraphArea must run first, splitting each x raster cell
 * into one slot per data set and caching the slots with their x values; drawGraph then paints one
 * data set's bars from that cache. paintBar dims bars when some other bar is selected and outlines
 * selected ones. It also appends each bar to the chart's displayedBars, which prepareGraphArea
 * clears, so hit tests see only the latest pass.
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
	 * Pairs a slot rectangle in paint coordinates with the x value whose data point it shows;
	 * drawGraph uses that value as the data index.
	 */
	static class IndexedPaintArea {
		double idx;
		Rectangle paintArea;

		public IndexedPaintArea(double idx, Rectangle paintArea) {
			this.idx = idx;
			this.paintArea = paintArea;
		}
	
	}
	
	
	/**
	 * Slots per data set, rebuilt by each prepareGraphArea call; a data set missing here is not
	 * drawn.
	 */
	private Map<BarGraphDataSet, List<IndexedPaintArea>> preparedBarFields = new HashMap<BarGraphDataSet, List<IndexedPaintArea>>();
	
	private BarGraphChart preparedChart;
	
	void prepareGraphArea(List<Rectangle> barAreas, List<BarGraphDataSet> dataList, XYGraphAxesModel axes_model, BarGraphChart chart) {
		preparedChart = chart;
		chart.displayedBars.clear();
		
		preparedBarFields.clear();
		// Start at the raster boundary at or below minX: with minX 7 and raster 5, 7 - 2 gives 5.
		// Java's remainder keeps the sign, so -7 first gives -5 and the branch below moves it to
		// -10.
		double idx = axes_model.getMinX() - axes_model.getMinX() % axes_model.getXAxisRasterSize();
		if (axes_model.getMinX() < 0) {
			idx -= axes_model.getXAxisRasterSize();
		}

		if (barAreas.isEmpty()) return;
		
		// Slots share 80% of the first area's width among the data sets: width 100 with 3 sets
		// gives 26 pixels, and each slot is drawn one pixel narrower, starting 4 pixels into the
		// area.
		int delta = (int) ((barAreas.get(0).width * 0.8 / dataList.size()));
	
		for (int i=0; i<barAreas.size(); i++) {
			for (int j=0; j<dataList.size(); j++) {
				if (!preparedBarFields.containsKey(dataList.get(j)))
					preparedBarFields.put(dataList.get(j), new ArrayList<IndexedPaintArea>());
				
				List<IndexedPaintArea> paintAreas = preparedBarFields.get(dataList.get(j));
				paintAreas.add(new IndexedPaintArea(idx, new Rectangle(barAreas.get(i).x + 4 + (delta * j), barAreas.get(i).y, delta - 1, barAreas.get(i).height)));
			}
			
			idx += axes_model.getXAxisRasterSize();
		}
	}

	@Override
	public void drawGraph(BarGraphDataSet data, Renderer renderer, XYGraphAxesModel axes_model) {
		List<IndexedPaintArea> paintAreas = preparedBarFields.get(data); 
		GraphAxisModel yAxis = axes_model.getYAxis(); 
		if (paintAreas != null) {
			//paint drop shadow
			//paint bar	
			int yRref = yAxis.getPosition(renderer.getHeight(), 0); 
			for (IndexedPaintArea i : paintAreas) {
				if (i.idx >= 0 && i.idx < data.getSize()) {
					
					//get y value
					double yValue = data.getYValueAt(i.idx);
					
					int yValPos = yAxis.getPosition(renderer.getHeight(), yValue);
					int height;
					int yPos;
					// The bar starts at the greater of the two positions and spans the distance to
					// the zero line, so negative values work too: with yRref 20, a value at 50
					// gives yPos 50 and height 30, one at 5 gives yPos 20 and height 15.
					if (yValPos > yRref) {
						height = yValPos - yRref;
						yPos = yValPos;
					} else {
						height = yRref - yValPos;
						yPos = yRref;
					}
					
					//paint shadow
					if (yValue != 0) {
	
						renderer.setFillColor(Color.LIGHT_GRAY);
						renderer.fillRectangle(i.paintArea.x + 2, yPos - 2, i.paintArea.width + 1, height + 1);
					}
					
					
					if (data.getType() == XYGraphDataSet.GraphType.COMBINED) {
						AccBarGraphDataSet accData = (AccBarGraphDataSet)data.getData(null);
						// Stacking restarts from the zero line. Each non-zero set's offset from it
						// is added to height, the bar's top, and the bar fills down to the
						// previous top less one pixel: with yRref 10 and offsets 30 then 20, bars
						// sit at 40 with height 29 and at 60 with height 19.
						int low = height = yRref;
						 
						// stack the non-zero bars of the accumulated data sets on top of each other
						for (BarGraphDataSet set : accData.getDataSets()) {
							double val = set.getYValueAt(i.idx);
							if (val != 0) {
								height += yAxis.getPosition(renderer.getHeight(), val) - yRref;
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
		
		Color fillColor, borderColor;
		
		//set color and fill rectangle
		if (data.getType() == XYGraphDataSet.GraphType.COLORED) { //colored graph
			ColoredBarGraphDataSet colorData = (ColoredBarGraphDataSet)data;
			fillColor = colorData.getColor(colorData.getValueAt(idx));
			borderColor = Color.darker(fillColor);
		} else {
			fillColor = data.getGraphColor();
			borderColor = Color.darker(fillColor);
		}
		
		Value2D value = data.getValueAt(idx);
		
		//override color when not selected
		if (preparedChart.isAnySelected() && !preparedChart.isSelected(data, value)) {
			fillColor = Color.alpha(fillColor, Color.WHITE, 0.4);
			borderColor = Color.alpha(borderColor, Color.WHITE, 0.4);
		}
		
		renderer.setFillColor(fillColor);
		renderer.setForeground(borderColor);
		
		Rectangle graphArea = renderer.getPainArea();
		// The bar is stored in display coordinates, mapped through the renderer's paint area, so
		// mouse positions can be tested against it.
		Rectangle barArea = new Rectangle(graphArea.getXonDisplay(x), graphArea.getYonDisplay(y), width, height);
		
		//add to cache
		preparedChart.displayedBars.add(new DisplayedBar(barArea, data, idx));
		
		//fill rectangle
		renderer.setAlpha(130);
		renderer.fillRectangle(x, y, width, height);		
		renderer.setAlpha(255);
		
		//draw border
		renderer.drawRectangle(x, y, width, height);
		
		//border on selection
		if (preparedChart.isSelected(data, value) && width > 1 && height > 1) {
			renderer.drawRectangle(x + 1, y - 1, width - 2, height -2);
			if (width > 3 && height > 3) {
				renderer.drawRectangle(x + 2, y - 2, width - 4, height - 4);
				if (width > 5 && height > 5) {
					renderer.drawRectangle(x + 3, y - 3, width - 6, height - 6);
				}
			}
		}
		
		
	}
	

	public static class DisplayedBar {
		private Rectangle viewRec;
		private BarGraphDataSet set;
		private int idx;
		public DisplayedBar (Rectangle viewRec, BarGraphDataSet set, int idx) {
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
