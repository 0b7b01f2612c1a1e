/*
 * Plots one chosen GC statistic from each profiling data file as a line in a single chart, with
 * one graph per file and the GC number on the X axis. Command-line arguments are kept as the file
 * list, the frame and chart are built, and configureGraph() ends by calling setData() for the
 * first draw. Each menu item swaps the shared static extractor for one bound to another getter and
 * redraws all files. The extractor also keeps the running Y range, so setData() reads its min and
 * max only after every file has been extracted.
 */
package com.sap.jvm.tools.gchistory;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticBase;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.Progress;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.ProgressOp;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.tools.GenericPacketReader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

public class GCHistoryVisualizer {

	/**
	 * Colors are handed out in pairs per file (graph line, then value marker), cycling through
	 * these 13 entries.
	 */
	private static Color[] colors = new Color[] {
		Color.LIGHT_GRAY,
		Color.GRAY,
		Color.DARK_GRAY,
		Color.BLACK,
		
		Color.RED,
		Color.LIGHT_RED,
		
		Color.PINK,
		Color.ORANGE,
		Color.YELLOW,
		Color.GREEN,
		
		Color.MAGENTA,
		Color.CYAN,
		Color.BLUE
	};
	
	/**
	 * Never reset, so colors keep shifting across redraws: with two files the first draw uses
	 * entries 0 to 3 and the next menu choice uses 4 to 7.
	 */
	private static int colorIndex = 0;
	
	/**
	 * Initial statistic shown before any menu choice; replaced by the menu listener.
	 */
	private static Extractor extractor = new ReflectionExtractor("getBytesInNonPermAfterGc");
	
	private static LineGraphChart chart = null;
	private static String[] files = null;

	/**
	 * Interprets files as profiling data files and draws the usual profiling chart with the extracted data in it. 
	 * @param args file names
	 */
	public static void main(String[] args) {
		files = args;
		
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		frame.setJMenuBar(createMenu());
		
		final GraphContainerControl graph = new GraphContainerControl(1);
		chart = new LineGraphChart(graph.getChartContainer(), true, true);
		graph.getChartContainer().addChart(chart);
		graph.getChartContainer().setChartTitle("GC History");
		// The legend belongs to the chart's container.
		graph.getChartContainer().enableLegend(true);
		
		configureGraph();
		
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(graph, BorderLayout.CENTER);
		
		frame.setTitle("GC History Visualizer");
		frame.setSize(500, 500);
		
		frame.setVisible(true);
	}

	/**
	 * Rebuilds every graph from disk with the current extractor, so each menu choice rereads all
	 * files.
	 */
	private static void setData() {
		chart.removeAllGraphs();
		
		// Starts at 1 so the X axis keeps a nonzero width even when no file yields any values.
		int values = 1;
		
		for (String filename : files) {
			LineGraphDataSet dataSet = retrieveData(filename);
			dataSet.setGraphColor(colors[(colorIndex++) % (colors.length)]);
			dataSet.setValueColor(colors[(colorIndex++) % (colors.length)]);
			values = Math.max(values, (int) dataSet.getSize());
			
			chart.addGraph(dataSet);
		}
		
		// The X range is the size of the largest data set, not its largest GC number.
		chart.adjustXAxis(0, values, false);
		// Min and max span all files because one extractor instance collects values from every
		// file in the loop above.
		chart.adjustYAxis(extractor.getMin(), extractor.getMax(), false);
		chart.refresh();
	}

	/**
	 * Builds the menus from the getters of GcStatisticBase rather than from a fixed list, so new
	 * int or long getters appear without code changes.
	 */
	private static JMenuBar createMenu() {
		JMenuBar bar = new JMenuBar();
		
		JMenu memory = new JMenu("Memory");
		bar.add(memory);
		
		JMenu time = new JMenu("Time");
		bar.add(time);
		
		JMenu refs = new JMenu("Soft References");
		bar.add(refs);
		
		JMenu classes = new JMenu("Classes");
		bar.add(classes);
		
		JMenu pageFaults = new JMenu("Page Fault");
		bar.add(pageFaults);
		
		JMenu misc = new JMenu("Misc");
		bar.add(misc);
		
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The action command holds the full getter name, which becomes the statistic to
				// plot.
				extractor = new ReflectionExtractor(e.getActionCommand());
				setData();
			}
			
		};
		
		// Only public getters whose name starts with "get" and which return a primitive long or
		// int get an item, labelled with the name minus its "get" prefix.
		for (Method m : GcStatisticBase.class.getMethods()) {
			if (m.getName().startsWith("get") 
					&& (m.getReturnType() == long.class || m.getReturnType() == int.class)) {
				JMenuItem menuItem = new JMenuItem(m.getName().substring(3));
				menuItem.setActionCommand(m.getName());
				menuItem.addActionListener(listener);
				
				// The first matching keyword decides the menu, so a name containing both "Size"
				// and "Duration" lands in Memory; names matching nothing go to Misc.
				if (m.getName().contains("Bytes") || m.getName().contains("Size") || m.getName().contains("Allocation")) {
					memory.add(menuItem);
				} else if (m.getName().contains("CpuTime") || m.getName().contains("Duration")) {
					time.add(menuItem);
				} else if (m.getName().contains("Refs")) {
					refs.add(menuItem);
				} else if (m.getName().contains("Classes")) {
					classes.add(menuItem);
				} else if (m.getName().contains("PageFault")) {
					pageFaults.add(menuItem);
				} else {
					misc.add(menuItem);
				}
			}
		}
		
		return bar;
	}

	/**
	 * Reads packets until the reader returns null and feeds only GcStatistic packets to the
	 * extractor. The data set is named after the file, and that name shows in the legend and
	 * tooltips.
	 */
	private static LineGraphDataSet retrieveData(String filename) {
		LineGraphDataSet data = LineGraphChart.createDataSet(filename);
		
		try {
			GenericPacketReader reader = new GenericPacketReader(filename);
			try {
				ProfilingPacket packet;
				while ((packet = reader.nextPacket()) != null) {
					if (packet instanceof GcStatistic) {
						extractor.extract((GcStatistic)packet, data);
					}
				}
			} finally {
				// Runs even when reading fails, so the reader is closed on both paths.
				reader.close();
			}
		} catch (IOException e) {
			// Points read before the error stay in the returned data set, which is why it is still
			// plotted.
			System.err.println("Error while processing file '" + filename + "', data may be incomplete.");
		}
		
		return data;
	}

	/**
	 * Configures the chart.
	 */
	private static void configureGraph() {
		chart.enableValueSelection(true);
		chart.enableRectangleSelection(true);
		chart.enableHorizontalSelection(true);
		chart.enableMouseMove(true);
		chart.setAdjustOnDoubleClick(true);
		chart.enableQuickView(true);
		chart.enableHorizontalMouseMove(true);
		chart.setHorizontalQuickViewSelection(true);		
		
		chart.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getYAxisValueText(LineGraphDataSet graph, double value) {
				return graph.getName();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getXAxisValueText(double value) {
				// Prefixes the raw double, so X value 12 shows as "X-12.0".
				return "X-" + value;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean isBarValueTooltipAvailable() {
				return true;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
				return true;
			}
			
		});

		chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {
			@Override
			public String provideHorizontalSelectionText(double min, double max) {
				// Rounds both ends, so a selection from 3.6 to 9.2 reads "4/9".
				return "" + Math.round(min) + '/' + Math.round(max);
			}

			@Override
			public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
				return "A    \nB    \nC    y";
			}
		});

		chart.setXAxisCaptionProvider(new AxisCaptionProviderBase() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String provideScaleUnitCaption(double value, double scaleAdjust, double minAxisValue,
					double maxAxisValue) {
					// Shows the raw double, so a GC number appears as "12.0".
					return String.valueOf(value);
			}
		});
		chart.setYAxisCaptionProvider(new AxisCaptionProviderBase() {

			@Override
			public String provideScaleUnitCaption(double value, double scaleAdjust, double minAxisValue,
					double maxAxisValue) {
					// Rounds to a whole number, for example 1536.7 becomes "1537".
					return String.valueOf(Math.round(value));
			}
		});
		
		
		chart.setInitializer(new Runnable() {
			@Override
			public void run() {
				chart.performAsync(new ProgressOp() {
					@Override
					public void run(Progress progress) {
							// Declares 30 units of work to match the 30 incWorked() calls below,
							// about 300 ms in total at 10 ms each.
							progress.beginTask("Prepare Data Sets..", 30);
							long ms = 10;
							for (int i=1; i<=30; i++) {
								// fake some waiting
								try {
									Thread.sleep(ms);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
								progress.incWorked();
								progress.updateUI();
							}
					}
				});
			}
		});

		// Must run last, since it needs the chart created in main().
		setData();
	}

	/**
	 * Pulls one numeric value from each GC statistic packet into a data set, and keeps the
	 * smallest and largest value seen over its lifetime for Y axis scaling.
	 */
	private interface Extractor {
		void extract(GcStatistic gc, LineGraphDataSet data);

		double getMin();
		double getMax();
	}
	
	/**
	 * Resolves a public no-argument getter of GcStatisticBase by name once, then calls it on each
	 * packet.
	 */
	private static class ReflectionExtractor implements Extractor {

		private final Method getter;
		
		private double min = Double.MAX_VALUE;
		private double max = Double.MIN_VALUE;
		
		public ReflectionExtractor(String method) {
			try {
				// An unknown name throws a RuntimeException, so only names taken from the menu
				// scan or the built-in default should reach this.
				this.getter = GcStatisticBase.class.getMethod(method);
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void extract(GcStatistic gc, LineGraphDataSet data) {
			try {
				Object result = getter.invoke(gc);
				// The menu scan only offers int and long getters, which reflection returns boxed,
				// so those values pass this check; other results are skipped without adding a
				// point.
				if (result instanceof Number) {
					Number number = (Number)result;
					
					min = Math.min(min, number.doubleValue());
					max = Math.max(max, number.doubleValue());
					
					// The X coordinate is the packet's GC number, not its position in the file.
					data.addValue(gc.getGcNr(), number.doubleValue(), true);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		public double getMin() {
			return min;
		}
		
		public double getMax() {
			return max;
		}
		
	}
	
}
