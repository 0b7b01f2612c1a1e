/*
 * Builds a demo window in which one grid container holds bar, line, pie, single-bar and axis
 * charts. main creates a Swing frame and passes the control's chart container to configureGraph.
 * It then adds the control to the frame and shows it. configureGraph sets up the legend and builds
 * each chart against the container with its data, tooltips and selection callbacks. It then places
 * every chart in the grid and sets titles. The axis ranges for the two bar charts and the two line
 * charts are not set directly but go into a Runnable handed to the container as its initializer.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import com.sap.jvm.profiling.ui.graph.AxisChart;
import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.TitleAlignment;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.legend.LegendItem;
import com.sap.jvm.profiling.ui.graph.legend.LegendSelectionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;

public class GraphContainerAWTExample {
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		GraphContainerControl container = new GraphContainerControl();
		// All charts, data and layout are set up here, before the control is placed in the frame
		// and the frame is shown.
		configureGraph(container.getChartContainer());
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(container, BorderLayout.CENTER);
		frame.setTitle("AWT Graphs Container Control");
		frame.setSize(1300, 900);
		frame.setVisible(true);
	}

	/**
	 * Charts are created against the container first and only placed in its grid by the addChart
	 * calls near the end; titles and the initializer are set after that.
	 */
	public static void configureGraph(GraphChartContainer container) {
		// Twenty columns; later the left axis chart is added with 1 as its first argument and the
		// bottom axis chart with 20.
		container.setColumnsCount(20);

		container.enableLegend(true);
		container.enableLegendItemSelection(true);
		// Each legend item has its own listener, which only prints which item changed; the
		// separator is added between the T2 and T3 calls.
		container.addLegendItem("T1", Color.RED, new LegendSelectionListener() {
			public void selectionChanged(LegendItem item) {
				System.out.println("T1 selected");
			}
		});
		container.addLegendItem("T2", Color.GRAY, new LegendSelectionListener() {
			public void selectionChanged(LegendItem item) {
				System.out.println("T2 selected");
			}
		});
		container.addLegendSeparator("Separator");
		container.addLegendItem("T3", Color.BLUE, new LegendSelectionListener() {
			public void selectionChanged(LegendItem item) {
				System.out.println("T3 selected");
			}
		});

		// Used as the first bar chart's axis caption provider and also called by both bar tooltip
		// providers below; the anonymous classes capture it, so it must stay effectively final.
		BarGraphAxisCaptionProvider captionProvider = new BarGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double scaleStep, double min, double max) {
				return String.valueOf(value);
			}

			// Indices 0 to 2 get fixed labels, and index 0 contains an embedded line break; any
			// other index falls back to "idx " plus the number, so 3 gives "idx 3".
			public String provideBarIndexCaption(int idx) {
				switch (idx) {
				case 0:
					return "Long text with \n wrapping!!";
				case 1:
					return "Single but very long";
				case 2:
					return "Short";
				default:
					return "idx " + idx;
				}
			}

			public String provideAxisTitle(double min, double max) {
				return "";
			}
		};

		BarGraphChart chart = new BarGraphChart(container, true, true);
		chart.setAxesCaptionProvider(captionProvider);
		chart.setToolTipProvider(new BarGraphToolTipProvider() {
			// Builds a tip of the set name, a dashed rule, the bar's index caption, another rule
			// and the y value; for set2 at index 1 that is set2, then "Single but very long", then
			// the value 70. For COLORED sets the name is replaced by the text the set gives for
			// that bar's value, and the type check guards the cast.
			public String provideToolTip(BarGraphDataSet set, int idx) {
				String name = set.getName();
				if (set.getType() == XYGraphDataSet.GraphType.COLORED) {
					ColoredBarGraphDataSet cSet = (ColoredBarGraphDataSet) set;
					name = cSet.getText(cSet.getValueAt(idx));
				}
				return name + "\n---------------\n" + captionProvider.provideBarIndexCaption(idx)
						+ "\n---------------\n" + set.getYValueAt(idx);
			}
		});
		chart.enableVerticalBarTitels(true);
		chart.enableContentScrolling(true);
		// Three sets of four values each; with the Y range 0 to 150 from the initializer, the
		// tallest bar (120 in set1) stays below the top.
		BarGraphDataSet data = new BarGraphDataSet("set1");
		data.setGraphColor(new Color(251, 246, 195));
		data.addValue(60);
		data.addValue(80);
		data.addValue(100);
		data.addValue(120);
		chart.addGraph(data);

		BarGraphDataSet data2 = new BarGraphDataSet("set2");
		data2.setGraphColor(new Color(172, 249, 106));
		data2.addValue(20);
		data2.addValue(70);
		data2.addValue(90);
		data2.addValue(110);
		chart.addGraph(data2);

		BarGraphDataSet data3 = new BarGraphDataSet("set3");
		data3.setGraphColor(new Color(223, 183, 112));
		data3.addValue(10);
		data3.addValue(20);
		data3.addValue(30);
		data3.addValue(40);
		chart.addGraph(data3);

		BarGraphChart chart2 = new BarGraphChart(container, true, true);
		chart2.enableContentScrolling(true);
		// Same tooltip as the first chart, reusing captionProvider even though this chart has no
		// caption provider set, so bars 0 to 2 still show the custom labels in their tips.
		chart2.setToolTipProvider(new BarGraphToolTipProvider() {
			public String provideToolTip(BarGraphDataSet set, int idx) {
				String name = set.getName();
				if (set.getType() == XYGraphDataSet.GraphType.COLORED) {
					ColoredBarGraphDataSet cSet = (ColoredBarGraphDataSet) set;
					name = cSet.getText(cSet.getValueAt(idx));
				}
				return name + "\n---------------\n" + captionProvider.provideBarIndexCaption(idx)
						+ "\n---------------\n" + set.getYValueAt(idx);
			}
		});
		BarGraphDataSet data4 = new BarGraphDataSet("set4");
		// Thirty random bars; Math.random()*100 lies in [0,100), so the rounded values run from 0
		// to 100.
		for (int i = 0; i < 30; i++) {
			data4.addValue(Math.round(Math.random() * 100));
		}
		data4.setGraphColor(new Color(223, 183, 172));
		chart2.addGraph(data4);

		LineGraphChart chart3 = new LineGraphChart(container, true, true);
		chart3.enableHorizontalMouseMove(true);
		chart3.enableHorizontalSelection(true);
		chart3.setAdjustOnDoubleClick(true);
		chart3.enableQuickView(true);
		chart3.setHorizontalQuickViewSelection(true);

		chart3.setYAxisCaptionProvider(new AxisCaptionProviderBase() {
			public String provideAxisTitle(double min, double max) {
				return "Y-Axis Title";
			};
		});
		chart3.setXAxisCaptionProvider(new AxisCaptionProviderBase() {
			public String provideAxisTitle(double min, double max) {
				return "X-Axis Title";
			};
		});

		// The tip color follows each graph's own color, and numbers are shown unformatted through
		// String.valueOf.
		chart3.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
			@Override
			public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
				return true;
			}

			@Override
			public boolean isBarValueTooltipAvailable() {
				return true;
			}

			@Override
			public Color getTipColor(LineGraphDataSet graph) {
				return graph.getGraphColor();
			}

			@Override
			public String getYAxisValueText(LineGraphDataSet graph, double value) {
				return String.valueOf(value);
			}

			@Override
			public String getXAxisValueText(double value) {
				return String.valueOf(value);
			}
		});

		chart3.addLineGraphSelectionListener(new LineGraphSelectionListener() {
			public void graphSelected(LineGraphDataSet graph) {
			}

			public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> hiddenStringTicks) {
			}

			public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
			}

			public void selectionReset() {
			}

			public void valueSelected(LineGraphDataSet graph, List<Value2D> value) {
			}

			// Clicking on an existing selection zooms the chart to it; chart3 is captured here, so
			// it must stay effectively final. Every other callback is left empty.
			public void selectionClickedOn() {
				chart3.zoomSelection();
			}

			public void horizontalRangeSelectionChanged(double min, double max,
					List<InvalidSelectionRange> hiddenStringTicks) {
			}

			public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
			}
		});

		try {
			// createVirtualDataSet can throw IOException; the addGraph calls come after the fill
			// loop, so a failure anywhere in this block leaves chart3 with none of these graphs
			// and only prints the stack trace.
			LineGraphVirtualDataSet set = LineGraphChart.createVirtualDataSet("VG_1", "VG1");
			LineGraphVirtualDataSet set2 = LineGraphChart.createVirtualDataSet("VG_2", "VG2");
			LineGraphVirtualDataSet set3 = LineGraphChart.createVirtualDataSet("VG_3", "VG3");
			// Each set gets 1,999,999 points at x = 0 through 1,999,998 with y in [0,10); the
			// initializer's X range of 0 to 1,999,999 reaches one unit past the last point.
			for (int x = 0; x < 1999999; x++) {
				set.addValue(x, Math.random() * 10);
				set2.addValue(x, Math.random() * 10);
				set3.addValue(x, Math.random() * 10);
			}
			chart3.addGraph(set);
			chart3.addGraph(set2);
			chart3.addGraph(set3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// virtual data set

		LineGraphChart chart8 = new LineGraphChart(container, true, true);
		try {
			LineGraphVirtualDataSet set8 = LineGraphChart.createVirtualDataSet("VG_8", "VG8");
			LineGraphVirtualDataSet set9 = LineGraphChart.createVirtualDataSet("VG_9", "VG9");
			for (int x = 0; x < 1999999; x++) {
				set8.addValue(x, Math.random() * 10);
				// set9 passes true as the third argument only when x is a multiple of 5 (x = 0, 5,
				// 10, ...) and false otherwise; set8 uses the two-argument form.
				set9.addValue(x, Math.random() * 10, x % 5 == 0 ? true : false);
			}
			chart8.addGraph(set8);
			chart8.addGraph(set9);
		} catch (IOException e) {
			e.printStackTrace();
		}
		chart8.enableHorizontalMouseMove(true);
		chart8.enableHorizontalSelection(true);
		chart8.setAdjustOnDoubleClick(true);
		chart8.enableQuickView(true);
		chart8.enableValueSelection(true);

		chart8.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
			@Override
			public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
				return true;
			}

			@Override
			public boolean isBarValueTooltipAvailable() {
				return true;
			}

			@Override
			public Color getTipColor(LineGraphDataSet graph) {
				// Unlike chart3's provider, this one returns null as the tip color instead of the
				// graph's color.
				return null;
			}

			@Override
			public String getYAxisValueText(LineGraphDataSet graph, double value) {
				return String.valueOf(value);
			}

			@Override
			public String getXAxisValueText(double value) {
				return String.valueOf(value);
			}
		});

		chart8.addLineGraphSelectionListener(new LineGraphSelectionListener() {
			public void graphSelected(LineGraphDataSet graph) {
			}

			public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> hiddenStringTicks) {
			}

			public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
			}

			public void selectionReset() {
			}

			public void valueSelected(LineGraphDataSet graph, List<Value2D> value) {
			}

			public void selectionClickedOn() {
				// As for chart3, a click on the selection zooms into it.
				chart8.zoomSelection();
			}

			public void horizontalRangeSelectionChanged(double min, double max,
					List<InvalidSelectionRange> hiddenStringTicks) {
			}

			public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
			}
		});
		
		PieGraphChart chart4 = new PieGraphChart(container);
		// Four slices totalling 280 (35+135+65+45), so P2 is 135/280, about 48% of the whole.
		PieGraphDataSet dataPie = new PieGraphDataSet();
		dataPie.addValue(35, "P1");
		dataPie.addValue(135, "P2");
		dataPie.addValue(65, "P3");
		dataPie.addValue(45, "P4");
		dataPie.set3DRepresentation(true);
		dataPie.setFixedToolTips(true);

		chart4.addGraph(dataPie);

		PieGraphChart chart5 = new PieGraphChart(container);
		// Five slices totalling 3425; the start angle and clockwise direction are set after the
		// set has already been added to chart5.
		PieGraphDataSet dataPie2 = new PieGraphDataSet();
		dataPie2.addValue(345, "P1");
		dataPie2.addValue(1335, "P2");
		dataPie2.addValue(645, "P3");
		dataPie2.addValue(455, "P4");
		dataPie2.addValue(645, "P5");
		chart5.addGraph(dataPie2);
		dataPie2.setStartAngle(90);
		dataPie2.setRotateCW(true);
		dataPie2.setFixedToolTips(true);

		// data10 is configured in two parts: maximum 100, description and the 20 to 40 range
		// marker here, then its value 68 and the min/max markers at 20 and 80 after data11 is
		// built.
		SingleBarValueChart chart10 = new SingleBarValueChart(container);
		chart10.enableShadows(true);
		AccSingleBarDataSet data10 = new AccSingleBarDataSet();
		chart10.addGraph(data10);
		chart10.setType(SingleBarValueChart.Type.HORIZONTAL);
		data10.setMaxValue(100);
		data10.setValueDescription("Value Description");
		data10.setRangeMarker(20, 40, "raster", Color.RED);
		SingleBarValueChart chart11 = new SingleBarValueChart(container);
		AccSingleBarDataSet data11 = new AccSingleBarDataSet();
		chart11.addGraph(data11);
		data11.setMaxValue(1000);
		data11.addValue(385);
		data11.addValue(205);
		// 385 and 205 are added as bare values; 123 also gets the pool's next color and its own
		// label.
		data11.addValue(123, ColorPool.getPool().getNext(), "Last Value!!!!");
		data10.addValue(68);
		data10.setValueMarker(20, "min");
		data10.setValueMarker(80, "max");
		data11.setValueMarker(200, "min");
		data11.setValueMarker(800, "max");
		data11.setRangeMarker(300, 700, "range", ColorPool.getPool().getNext());
		data11.setValueDescription("Value Description");

		// Shared by both axis charts; it ignores the computed raster size and always returns 50,
		// and it places the raster origin at the range minimum, which is 0 for both 0 to 1000 axes
		// below.
		final RasterCalculationAdapter rasterA = new RasterCalculationAdapter() {

			@Override
			public int getInitialScaleStepSize() {
				return 30;
			}

			@Override
			public double adaptRasterSize(double calculatedValue, double min, double max) {
				return 50;
			}

			@Override
			public double getRasterOrigin(double rasterSize, double min) {
				return min;
			}
		};

		final AxisChart axesChartBottom = new AxisChart(container);
		axesChartBottom.setRasterAdapter(rasterA);
		axesChartBottom.adjustAxis(0, 1000);

		final AxisChart axesChartLeft = new AxisChart(container, 0, 0);
		axesChartLeft.setRasterAdapter(rasterA);
		axesChartLeft.adjustAxis(0, 1000);

		// Whenever the left axis chart reports a layout, the bottom axis gets a start padding
		// equal to the reported base graph area's width, so the two axes stay linked.
		axesChartLeft.addLayoutListener(new GraphContainerChartLayoutListener() {
			public void layoutChanged(Rectangle baseGraphArea, Rectangle[] allChartAreas) {
				axesChartBottom.setPaddingStart(baseGraphArea.width);
			}
		});

		// first table column (axis) chart
		container.addChart(axesChartLeft, 1, 22);

		container.addChart(chart, 19, 8);
		container.addChart(chart4, 9, 3);
		container.addChart(chart3, 10, 7);
		container.addChart(chart2, 9, 4);
		container.addChart(chart8, 7, 7);
		container.addChart(chart5, 5, 7);
		container.addChart(chart11, 3, 7);
		container.addChart(chart10, 4, 7);

		// axis last line
		container.addChart(axesChartBottom, 20, 1);

		// Titles are set by numeric index 1 to 6 and 8, so index 7 gets no title here.
		container.setChartTitle("BarGraphChart", TitleAlignment.CENTER, 1);
		container.setChartTitle("PieChart 3d", TitleAlignment.CENTER, 2);
		container.setChartTitle("LinegraphChart", TitleAlignment.CENTER, 3);
		container.setChartTitle("BarGraphChart", TitleAlignment.CENTER, 4);
		container.setChartTitle("LinegraphChart", TitleAlignment.CENTER, 5);
		container.setChartTitle("PieChart 2d", TitleAlignment.CENTER, 6);
		container.setChartTitle("SingleBarGraphChart", TitleAlignment.CENTER, 8);

		// The axis adjustments are handed to the container as a Runnable instead of being called
		// here. The Runnable captures chart, chart2, chart3 and chart8, so they must stay
		// effectively final. Both bar charts get Y 0 to 150, and both line charts get X 0 to
		// 1,999,999 (2,000,000 − 1).
		container.setInitializer(new Runnable() {
			public void run() {
				chart.adjustYAxis(0, 150);
				chart2.adjustYAxis(0, 150);
				chart3.adjustXAxis(0, 2000000 - 1, false);
				chart8.adjustXAxis(0, 2000000 - 1, false);
			}
		});
	}
}
