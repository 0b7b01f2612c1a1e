/*
 * Shows one random data set on two side-by-side charts with different interaction modes. The left
 * chart uses horizontal selection with a tooltip that gives the selection width. The right chart
 * uses rectangle selection with automatic axis adjustment. On both charts, clicking the selection
 * zooms the chart to it. Because the same data set object is added to both charts, they plot
 * identical values.
 */
package com.sap.jvm.profiling.ui.graph.demo;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.LineGraphControl;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JPanel;

public class LineGraphSelectionDemo extends JPanel
{
	private static LineGraphValueBarToolTipProvider valueBar = new LineGraphValueBarToolTipProvider()
	{
		public String getXAxisValueText(double value)
		{
			// Both axis values are rounded to two decimals, e.g. 3.14159 is shown as 3.14.
			return String.valueOf(Math.round(value * 100) / 100d);
		}

		public String getYAxisValueText(LineGraphDataSet graph, double value)
		{
			return String.valueOf(Math.round(value * 100) / 100d);
		}

		public boolean isBarValueTooltipAvailable()
		{
			return true;
		}

		public boolean isGraphValueToltipAvailable(LineGraphDataSet graph)
		{
			return true;
		}
	};

	public LineGraphSelectionDemo()
	{
		setLayout(new GridLayout(1, 2));

		LineGraphControl graph1 = new LineGraphControl();
		add(graph1);
		LineGraphControl graph2 = new LineGraphControl();
		add(graph2);

		createData(graph1.getChart(), graph2.getChart());
	}

	public static void createData(final LineGraphChart chart1, final LineGraphChart chart2)
	{
		chart1.setValueBarToolTipProvider(valueBar);
		chart1.setAdjustOnDoubleClick(true);
		chart1.enableValueSelection(true);
		chart1.enableQuickView(true);
		chart1.enableHorizontalSelection(true);
		chart1.enableMouseMove(true);

		chart1.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider()
		{
			public String provideHorizontalSelectionText(double min, double max)
			{
				// Shows the width of the selected X interval to two decimals, e.g. min 3 and max
				// 7.456 give 4.456, which times 100 rounds to 446 and is shown as 4.46.
				return String.valueOf(Math.round((max - min) * 100) / 100d);
			}

			public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values)
			{
				return null;
			}
		});
		chart1.addLineGraphSelectionListener(new LineGraphSelectionAdapter()
		{
			@Override
			public void selectionClickedOn()
			{
				chart1.zoomSelection();
			}
		});

		chart2.setValueBarToolTipProvider(valueBar);
		chart2.enableMouseMove(true);
		chart2.setAdjustOnDoubleClick(true);
		chart2.enableAutoAxesAdjust(true);
		chart2.enableRectangleSelection(true);
		chart2.enableQuickView(true);

		LineGraphDataSet data1 = LineGraphChart.createDataSet("Randomized [0, 200]");
		data1.setGraphColor(Color.brighter(Color.BLUE));
		data1.setValueColor(Color.RED);

		// Fifty points at x = 0 to 49, with random y values in [0, 200).
		for (int i = 0; i < 50; i++)
		{
			data1.addValue(i, Math.random() * 200, true);
		}

		chart1.addGraph(data1);
		chart2.addGraph(data1);

		chart1.setInitializer(new Runnable()
		{
			public void run()
			{
				// The initial windows differ: chart1 shows x from 10 to 40 and chart2 from 30 to
				// 40, and a Y maximum of 220 leaves headroom over the 200 limit.
				chart1.adjustXAxis(10, 40, false);
				chart1.adjustYAxis(0, 220, false);
			}
		});
		chart2.setInitializer(new Runnable()
		{
			public void run()
			{
				chart2.adjustXAxis(30, 40, false);
				chart2.adjustYAxis(0, 220, false);
			}
		});

		chart2.addLineGraphSelectionListener(new LineGraphSelectionAdapter()
		{
			@Override
			public void selectionClickedOn()
			{
				chart2.zoomSelection();
			}
		});
	}
}
