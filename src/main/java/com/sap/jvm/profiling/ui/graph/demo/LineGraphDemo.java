/*
 * Shows four line charts in a two by two grid: a sine curve, sine and cosine with selection
 * tooltips, a live animation, and two random series with quick view. The constructor creates the
 * controls and passes each chart to a static setup method. Each setup method attaches data sets,
 * tooltip providers and an initializer that fixes the visible axis ranges. The animated chart is
 * driven by a timer task that appends or trims points every 50 ms and posts each change through
 * the chart's renderer. The tooltip and caption providers are static fields shared by every chart
 * that uses them.
 */
package com.sap.jvm.profiling.ui.graph.demo;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.LineGraphControl;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.GridLayout;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

public class LineGraphDemo extends JPanel
{
	private static final Color CL_L_BLUE = new Color(0, 128, 255);
	private static final Color CL_L_RED = new Color(255, 100, 100);
	private static final Color CL_L_GREEN = new Color(30, 244, 120);
	private static final Color CL_L_YELLOW = new Color(255, 200, 0);

	/**
	 * One timer thread is shared by all instances, and each new panel adds another repeating task
	 * to it; Timer(String) starts a non-daemon thread.
	 */
	private static Timer timer = new Timer("LineGraph Animation");

	public static LineGraphValueBarToolTipProvider valueBarProvider = new LineGraphValueBarToolTipProvider()
	{
		public String getXAxisValueText(double value)
		{
			// Converts radians to whole degrees, e.g. Math.PI / 2 becomes "90º".
			return String.valueOf(Math.round(Math.toDegrees(value))) + "º";
		}

		public String getYAxisValueText(LineGraphDataSet graph, double value)
		{
			// Rounds to two decimals: 0.70710 times 100 is 70.71, which rounds to 71 and divides
			// back to 0.71.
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
	public static LineGraphSelectionToolTipProvider selectionToolTipProvider = new LineGraphSelectionToolTipProvider()
	{
		public String provideHorizontalSelectionText(double min, double max)
		{
			return "???";
		}

		public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values)
		{
			// Only the first selected value is used, so the list must hold at least one entry; the
			// label picks sin or cos by whether the graph's item text contains "sin".
			Value2D value = values.get(0);
			return deg(value.x) + " <-> " + rad(value.x) + "\n" + (graph.getItemText().contains("sin") ? "sin(" : "cos(")
					+ deg(value.x) + ") = " + value.y;
		}

		private String rad(double v)
		{
			// Expresses v as a multiple of PI in tenths: v = 1.5 * PI gives 15 and prints as "1.5
			// PI", while v = 2 * PI gives 20, which divides evenly and prints as "2 PI".
			long val = Math.round(v / Math.PI * 10);
			if (val % 10 == 0)
			{
				return (val / 10) + " PI";
			}
			return val / 10d + " PI";
		}

		private String deg(double v)
		{
			return Math.round(Math.toDegrees(v)) + "º";
		}
	};
	public static LineGraphAxisCaptionProvider degreeAxisCaptionProvider = new AxisCaptionProviderBase()
	{
		public String provideScaleUnitCaption(double value, double scaleStep, double min, double max)
		{
			return String.valueOf(Math.round(Math.toDegrees(value))) + "º";
		}
	};

	public LineGraphDemo()
	{
		setLayout(new GridLayout(2, 2));

		LineGraphControl singleGraph = new LineGraphControl();
		add(singleGraph);
		LineGraphControl multiGraph = new LineGraphControl();
		add(multiGraph);
		LineGraphControl animatedGraph = new LineGraphControl();
		add(animatedGraph);

		LineGraphControl randomGraph = new LineGraphControl();
		add(randomGraph);

		createSingleGraphData(singleGraph.getChart());
		createMultipleGraphData(multiGraph.getChart(), singleGraph.getChart());
		createRandomizedGraphData(randomGraph.getChart());
		startAnimation(animatedGraph.getChart());
	}

	/**
	 * Runs the task after 50 ms and then every 50 ms; the returned task lets the caller cancel it.
	 */
	public static TimerTask startAnimation(LineGraphChart chart)
	{
		TimerTask animation = new AnimationTask(chart);
		timer.schedule(animation, 50, 50);

		return animation;
	}

	public static void createSingleGraphData(final LineGraphChart chart)
	{
		chart.enableHorizontalMouseMove(true);
		chart.setValueBarToolTipProvider(valueBarProvider);

		LineGraphDataSet sinusData = LineGraphChart.createDataSet("f(x) = sin(x)");
		sinusData.setGraphColor(CL_L_RED);
		sinusData.setValueColor(CL_L_BLUE);

		double step = Math.PI / 100;
		// Steps of PI / 100 over [0, 8 PI) give about 800 samples. The third argument is true only
		// when a sample is exactly 1, 0 or -1, which floating-point stepping guarantees only at x
		// = 0.
		for (double i = 0; i < 8 * Math.PI; i += step)
		{
			double val = Math.sin(i);
			sinusData.addValue(i, val, val == 1 || val == 0 || val == -1);
		}
		chart.addGraph(sinusData);

		chart.setInitializer(new Runnable()
		{

			public void run()
			{
				// The X range pads the sampled interval by 1 on each side, and Y at ±1.2 leaves a
				// margin around the curve's ±1 range.
				chart.adjustXAxis(-1, 8 * Math.PI + 1, false);
				chart.adjustYAxis(-1.2, 1.2, false);
				// just refresh chart to make adjustments visible
				chart.refresh();
			}

		});
	}
	public static void createMultipleGraphData(final LineGraphChart chart, LineGraphChart syncChart)
	{
		chart.enableHorizontalMouseMove(true);
		chart.setValueBarToolTipProvider(valueBarProvider);
		chart.addLineGraphSelectionToolTipProvider(selectionToolTipProvider);
		chart.setXAxisCaptionProvider(degreeAxisCaptionProvider);

		LineGraphDataSet sinusData = LineGraphChart.createDataSet("f(x) = sin(x)");
		LineGraphDataSet cosinusData = LineGraphChart.createDataSet("f(x) = cos(x)");
		sinusData.setGraphColor(CL_L_RED);
		sinusData.setValueColor(CL_L_BLUE);
		cosinusData.setGraphColor(CL_L_GREEN);
		cosinusData.setValueColor(CL_L_YELLOW);

		double step = Math.PI / 100;
		// 2 * PI * 2 is 4 PI, so each of the two sets gets about 400 samples at the same x
		// positions.
		for (double i = 0; i < 2 * Math.PI * 2; i += step)
		{
			double val = Math.sin(i);
			sinusData.addValue(i, val, val == 1 || val == 0 || val == -1);
			val = Math.cos(i);
			cosinusData.addValue(i, val, val == 1 || val == 0 || val == -1);
		}
		chart.addGraph(sinusData);
		chart.addGraph(cosinusData);

		chart.enableValueSelection(true);
		chart.setInitializer(new Runnable()
		{

			public void run()
			{
				chart.adjustXAxis(-1, 2 * Math.PI * 2 + 1, false);
				chart.adjustYAxis(-1.2, 1.2, false);
				// just refresh chart to make adjustments visible
				chart.refresh();
			}

		});
	}

	public static void createRandomizedGraphData(final LineGraphChart chart)
	{
		chart.enableQuickView(true);
		chart.setHorizontalQuickViewSelection(true);
		chart.enableMouseMove(true);
		chart.enableValueSelection(true);

		LineGraphDataSet data = LineGraphChart.createDataSet("Randomized [0, 155]");
		LineGraphDataSet data2 = LineGraphChart.createDataSet("Randomized [-50, 50]");
		data.setGraphColor(CL_L_RED);
		data.setValueColor(CL_L_BLUE);

		data2.setGraphColor(CL_L_GREEN);
		data2.setValueColor(CL_L_YELLOW);
		// Both series share x values 0 to 49. The Y range of -70 to 180 covers both -50 to 50 and
		// 0 to 155 with a margin, while the X range of 20 to 40 shows only part of the data.
		for (int i = 0; i < 50; i++)
		{
			data.addValue(i, Math.random() * 155, true);
			data2.addValue(i, Math.random() * 100 - 50, true);
		}
		chart.addGraph(data);
		chart.addGraph(data2);
		chart.setInitializer(new Runnable()
		{

			public void run()
			{
				chart.adjustXAxis(20, 40, false);
				chart.adjustYAxis(-70, 180, false);
				// just refresh chart to make adjustments visible
				chart.refresh();
			}

		});
		chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider()
		{
			public String provideHorizontalSelectionText(double min, double max)
			{
				return null;
			}

			public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values)
			{
				StringBuffer text = new StringBuffer("ToolTip \n");
				for (Value2D val : values)
				{
					text.append(val.x + "/" + Math.round(val.y * 100) / 100d + "\n");
				}
				return null;
			}
		});
	}

	/**
	 * Feeds the animated chart: each tick extends a sine series and a cosine series by one step,
	 * and once x reaches 15 it drains them before restarting from 0. The data sets are created and
	 * attached in the constructor, so the chart is already populated before the task is scheduled.
	 */
	private static class AnimationTask extends TimerTask
	{
		LineGraphChart		graph;
		LineGraphDataSet	set;
		LineGraphDataSet	set2;

		double				x	= 0;

		public AnimationTask(LineGraphChart amimatedGraph)
		{
			graph = amimatedGraph;

			set = LineGraphChart.createDataSet("Animation 1");
			set.setGraphColor(CL_L_GREEN);

			set2 = LineGraphChart.createDataSet("Animation 2");
			set2.setGraphColor(CL_L_RED);

			graph.addGraph(set);
			graph.addGraph(set2);
			graph.setInitializer(new Runnable()
			{
				public void run()
				{
					graph.adjustXAxis(-0.25, 15, false);
					graph.adjustYAxis(-1.25, 1.25, false);
				}
			});
		}

		@Override
		public void run()
		{
			if (this != null)
			{
				exec();
			}
		}

		/**
		 * The update is handed to the renderer's asyncExec instead of being made on the timer
		 * thread, so the data change and the refresh run together there.
		 */
		private void exec()
		{
			graph.getRenderer().asyncExec(new Runnable()
			{
				public void run()
				{
					// x grows by 0.05 per tick, so reaching 15 takes about 300 ticks, roughly 15
					// seconds. From then on both sets lose their oldest point on each tick until
					// set is empty, at which point x resets and both sets are cleared.
					if (x >= 15)
					{
						set2.removeFirstValues(1);
						set.removeFirstValues(1);
						if (set.isEmpty())
						{
							x = 0;
							set.removeAllValues();
							set2.removeAllValues();
						}
					}
					else
					{
						x += 0.05;
						set.addValue(x, Math.sin(x));
						set2.addValue(x, Math.cos(x));
						// Past x = 6, after about 120 ticks, set2 drops one old point for each new
						// one, so the cosine trace keeps a fixed length while the sine trace keeps
						// growing.
						if (x > 6)
						{
							set2.removeFirstValues(1);
						}
					}
					graph.refresh();
				}
			});
		}
	}
}
