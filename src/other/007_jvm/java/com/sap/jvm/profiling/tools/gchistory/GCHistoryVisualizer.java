/*
 * Swing window that plots one chosen numeric statistic of the GC packets in each file named on the
 * command line, one line per file, in a shared chart. Menu items name a getter; choosing one
 * replaces the static extractor, which calls that getter by reflection, and setData re-reads every
 * file and redraws. The extractor, chart, file list and color index are static state shared by
 * main, the menu listeners and the chart initializer. The first plot uses
 * getBytesInNonPermAfterGc.
 */
package com.sap.jvm.profiling.tools.gchistory;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticBase;
import com.sap.jvm.profiling.tools.GenericPacketReader;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GCHistoryVisualizer {

	/**
	 * Palette cycled by colorIndex, with two entries per file: one for the line and one for its
	 * values.
	 */
	private static Color[] colors = new Color[] {
			Color.LIGHT_GRAY, Color.GRAY, Color.DARK_GRAY,
			Color.BLACK, Color.RED,
			Color.LIGHT_RED, Color.PINK, Color.ORANGE,
			Color.YELLOW, Color.GREEN, Color.MAGENTA,
			Color.CYAN, Color.BLUE
			};

	/**
	 * Never reset, so each redraw continues from where the previous one stopped, and files may get
	 * different colors after a menu choice.
	 */
	private static int colorIndex = 0;
	
	private static Extractor extractor = new ReflectionExtractor("getBytesInNonPermAfterGc");
	private static LineGraphChart chart = null;
	private static String[] files = null;


	/**
	 * Turns one GcStatistic into zero or more points of a data set and tracks the range of values
	 * seen, which setData uses for the y axis.
	 */
	private interface Extractor {
		void extract(GcStatistic gc, LineGraphDataSet data);
		double getMin();
		double getMax();
	}

	private static class ReflectionExtractor implements Extractor {

		final private Method getter;
		private double min = Double.MAX_VALUE;
		private double max = Double.MIN_VALUE;
		
		/**
		 * The getter is looked up on GcStatisticBase with no parameters; an unknown name fails
		 * here, at construction, as a RuntimeException.
		 */
		public ReflectionExtractor(String method) {
			try {
				this.getter = GcStatisticBase.class.getMethod(method);
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Only Number results are plotted, at x equal to the GC number; invocation errors are
		 * printed and that GC is skipped. One instance serves all files in a redraw, so min and
		 * max span every file.
		 */
		public void extract(GcStatistic gc, LineGraphDataSet data) {
			try {
				Object result = getter.invoke(gc);
				if (result instanceof Number) {
					Number n = (Number) result;
					min = Math.min(min, n.doubleValue());
					max = Math.max(max, n.doubleValue());
					data.addValue(gc.getGcNr(), n.doubleValue(), true);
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
	
	private static class ReflectionEventExtractor implements Extractor {

		final private String getter;
		private double min = Double.MAX_VALUE;
		private double max = Double.MIN_VALUE;
		
		/**
		 * Lookups are cached per event class, including null for classes without a public method
		 * of that name, so each class is searched once; the map is static and shared by all
		 * instances.
		 */
		private static Map<Class<?>, Method> methods = new HashMap<Class<?>, Method>();
		
		public ReflectionEventExtractor(String method) {
			this.getter = method;
		}

		public void extract(GcStatistic gc, LineGraphDataSet data) {
			GcEventBase[] events = gc.getEvents();
			for (int i=0;i<events.length;i++) {
				Method m = null;
				if (methods.containsKey(events[i].getClass())) {
					m = methods.get(events[i].getClass());
				}
				else {
					try {
						m = events[i].getClass().getMethod(getter);
					} catch (SecurityException e) {
					} catch (NoSuchMethodException e) {
					}
					methods.put(events[i].getClass(), m);
				}
				if (m != null) {
					try {
						Object result = m.invoke(events[i]);
						if (result instanceof Number) {
							Number n = (Number) result;
							min = Math.min(min, n.doubleValue());
							max = Math.max(max, n.doubleValue());
							// Events of one GC are spread just after its GC number; for example
							// the third event (i = 2) of GC 5 lands at x = 5.2.
							data.addValue(gc.getGcNr()+0.1*i, n.doubleValue(), true);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public double getMin() {
			return min;
		}

		public double getMax() {
			return max;
		}
	}
	
	public static void main(String[] args) {
		// Stored before the menu is built because the listeners and the chart initializer read it
		// later.
		files = args;
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setJMenuBar(createMenu());
		GraphContainerControl container = new GraphContainerControl(1);
		chart = new LineGraphChart(container.getChartContainer(), true, true);
		container.getChartContainer().addChart(chart);
		container.getChartContainer().setChartTitle("GC History");
		// No data is loaded here; configureGraph registers setData as the chart initializer.
		configureGraph();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(container, BorderLayout.CENTER);
		frame.setTitle("GC History Visualizer");
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

	/**
	 * Clears the chart and re-reads every file with the current extractor. The x axis spans 0 to
	 * the largest data-set size, at least 1, and the y axis uses the range the extractor collected
	 * over all files.
	 */
	private static void setData() {
		chart.removeAllGraphs();
		int values = 1;
		for (String filename : files) {
			LineGraphDataSet dataSet = retrieveData(filename);
			dataSet.setGraphColor(colors[colorIndex++%colors.length]);
			dataSet.setValueColor(colors[colorIndex++%colors.length]);
			values = Math.max(values, (int) dataSet.getSize());
			chart.addGraph(dataSet);
		}
		chart.adjustXAxis(0, values, false);
		chart.adjustYAxis(extractor.getMin(), extractor.getMax(), false);
		chart.refresh();
	}
	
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
		// Each choice builds a new extractor, which also starts min and max afresh, then redraws.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				extractor = new ReflectionExtractor(e.getActionCommand());
				setData();
			}
		};
		ActionListener eventsListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				extractor = new ReflectionEventExtractor(e.getActionCommand());
				setData();
			}
		};
		// Offers every public getter of GcStatisticBase, inherited ones included, that returns
		// long or int. The label drops the 'get' prefix, while the action command keeps the full
		// name for reflection. The menu is picked by the first matching substring in this order,
		// so a name containing both 'Bytes' and 'Duration' goes to Memory.
		for (Method m : GcStatisticBase.class.getMethods()) {
			if (m.getName().startsWith("get") && (m.getReturnType() == long.class || m.getReturnType() == int.class)) {
				JMenuItem menuItem = new JMenuItem(m.getName().substring(3));
				menuItem.setActionCommand(m.getName());
				menuItem.addActionListener(listener);
				if (m.getName().contains("Bytes") || m.getName().contains("Size") || m.getName().contains("Allocation")) {
					memory.add(menuItem);
				}
				else if (m.getName().contains("CpuTime") || m.getName().contains("Duration")) {
					time.add(menuItem);
				}
				else if (m.getName().contains("Refs")) {
					refs.add(menuItem);
				}
				else if (m.getName().contains("Classes")) {
					classes.add(menuItem);
				}
				else if (m.getName().contains("PageFault")) {
					pageFaults.add(menuItem);
				}
				else {
					misc.add(menuItem);
				}
			}
		}
		// The only event-level statistic, read from each GcEventBase of a GC rather than from the
		// GC itself.
		JMenu events = new JMenu("Events");
		bar.add(events);
		JMenuItem menuItem = new JMenuItem("LargestContiguousBlockInOld");
		menuItem.setActionCommand("getLargestContiguousBlockInOld");
		menuItem.addActionListener(eventsListener);
		events.add(menuItem);
		return bar;
	}
	
	/**
	 * Only GcStatistic packets reach the extractor. On a read error a message is printed and the
	 * points gathered so far are still returned; the reader is closed in every case.
	 */
	private static LineGraphDataSet retrieveData(String filename) {
		LineGraphDataSet data = LineGraphChart.createDataSet(filename);
		try {
			GenericPacketReader reader = new GenericPacketReader(filename);
			try {
				ProfilingPacket packet;
				while ((packet = reader.nextPacket()) != null) {
					if (packet instanceof GcStatistic) {
						GcStatistic gc = (GcStatistic) packet;
						extractor.extract(gc, data);
					}
				}
			}
			finally {
				reader.close();
			}
		}
		catch (IOException e) {
			System.err.println("Error while processing file '" + filename + "', data may be incomplete.");
		}
		return data;
	}

	private static void configureGraph() {
		chart.enableValueSelection(true);
		chart.enableRectangleSelection(true);
		chart.enableHorizontalSelection(true);
		chart.enableMoveSelection(true);
		chart.setAdjustOnDoubleClick(true);
		chart.enableQuickView(true);
		chart.enableHorizontalMoveSelection(true);
		chart.setHorizontalQuickViewSelection(true);
	
		chart.setValueBarToolTipProvider(new LineGraphValueBarToolTipProvider() {
			
			public String getXAxisValueText(double value) {
				return "X-"+value;
			}
			
			public String getYAxisValueText(LineGraphDataSet graph, double value) {
				return graph.getName();
			}
			
			public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
				return true;
			}
			
			public boolean isBarValueTooltipAvailable() {
				return true;
			}
		});

		chart.addLineGraphSelectionToolTipProvider(new LineGraphSelectionToolTipProvider() {
			
			public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
				return "A    \nB    \nC    y";
			}
			
			public String provideHorizontalSelectionText(double min, double max) {
				// Rounds both bounds; for example 3.4 and 7.6 give '3/8'.
				return ""+Math.round(min)+'/'+Math.round(max);
			}
		});
		
		chart.setXAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double range, double min, double max) {
				return String.valueOf(value);
			}
		});
		chart.setYAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double range, double min, double max) {
				// Y-axis captions are rounded to whole numbers, while x-axis captions show the raw
				// double.
				return String.valueOf(Math.round(value));
			}
		});
		
		// setData runs through the chart's initializer, which is how the first plot appears.
		chart.setInitializer(new Runnable() {
			
			public void run() {
				setData();
			}
		});
	}
	
}
