/*
 * Turns a resource-leak hint into a rendered report entry: a sentence on the average growth rate,
 * a sentence on the observed minimum and maximum, and a line chart of the value at each thread
 * dump. Wording, units and images for each resource type come from a static table that is built
 * once when the nested class loads and is read-only afterwards. Both generateHint and getHintInfo
 * look the hint's type up in that table. The hint info supplies the title, explanation and icon
 * paths shown with the entry.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ResourceLeakType;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintResourceLeak;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ThreadDumpReportResourceLeak implements ThreadDumpReport {
	private final DescriptionViewer viewer;
	private final ThreadDumpReportNodes nodes;
	
	public ThreadDumpReportResourceLeak(DescriptionViewer viewer, ThreadDumpReportProviderImpl provider, ThreadDumpReportNodes nodes) {
		super();
		this.viewer = viewer;
		this.nodes = nodes;
	}

	@Override
	public RendererNode generateHint(ThreadDumpHint hint) {
		// The caller must pass a ThreadDumpHintResourceLeak; any other hint type throws
		// ClassCastException here.
		final ThreadDumpHintResourceLeak resourceLeakHint = (ThreadDumpHintResourceLeak)hint;
		// Every resource type needs an entry in the table, because a null info would fail on the
		// next line's getConsumeValueText call.
		final ResourceLeakTypeInfo info = ResourceLeakTypeInfo.getInfo(resourceLeakHint.resourceType());
		RendererNode shortInfo = nodes.replace(//
				I18n.___2("The system increased the {0} with an average speed of {1}."), //
				info.getConsumeValueText(), //
				nodes.valuePerTime(resourceLeakHint.valueGradient(), info.getUnit()));
		
		int decimalsMin = ThreadDumpReportNodes.decimals(resourceLeakHint.minValue());
		int decimalsMax = ThreadDumpReportNodes.decimals(resourceLeakHint.maxValue());
		// Both values are formatted with the larger decimal count so they line up; for example, if
		// min needs 1 decimal and max needs 3, both are shown with 3.
		int decimals = Math.max(decimalsMin, decimalsMax);
		RendererNode valueCompareRow = nodes.replace(//
				I18n.___2("Within the observed period, the resource had a minimum value of {0} and a maximum value of {1}."), //
				nodes.floatValue(resourceLeakHint.minValue(), decimals), //
				nodes.floatValue(resourceLeakHint.maxValue(), decimals));
		
		// shortInfo is used twice: as the summary on its own, and as the first line of the
		// detailed text above the min/max sentence.
		RendererNode detailedInfo = nodes.lines(shortInfo, valueCompareRow);
		RendererNode lineChart = createLineChart(resourceLeakHint);
		RendererNode chartNode = viewer.newDivisionNode(lineChart);
		// The chart is wrapped in a division first, and the GRAPH style is then applied to that
		// wrapper rather than to the chart node itself.
		chartNode = viewer.newStyleNode(chartNode, RendererStyle.GRAPH);
		ThreadDumpReportHintInfo hintInfo = getHintInfo(resourceLeakHint);
		
		return nodes.hint(hint, shortInfo, detailedInfo, chartNode, hintInfo);
	}
	
	/**
	 * Public and also called by generateHint, so it has the same cast precondition and the same
	 * table lookup.
	 */
	public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint) {
		final ThreadDumpHintResourceLeak resourceLeakHint = (ThreadDumpHintResourceLeak)hint;
		final ResourceLeakTypeInfo info = ResourceLeakTypeInfo.getInfo(resourceLeakHint.resourceType());
		ThreadDumpReportHintInfo hintInfo = new ThreadDumpReportHintInfo(//
				info.getValueTypeText(), //
				I18n.___2("Given the consumption values of a specifc resource, a general trend in the system is approximated.\n" +  //
				   "If the system is expected to continuously increase the resource consumption (e.g. number of open files or sockets),\n " + //
				   "sooner or later the application might stop when reaching a certain limit given by the operating system."), //
				info.getImageURI(), //
				info.getDisabledImageURI());
		return hintInfo;
	}
	
	/**
	 * Plots value i against the timestamp of thread dump i, so the hint's values array is indexed
	 * by dump position and must not be longer than the dump list.
	 */
	private RendererNode createLineChart(ThreadDumpHintResourceLeak resourceLeakHint) {
		LineChartNode lineChart = viewer.newLineChartNode();
		double[] values = resourceLeakHint.values();
		ThreadDumps threadDumps = resourceLeakHint.getSummary().getThreadDumps();
		TimeZone timezone = threadDumps.getSession().getTimeZone();
		final ResourceLeakTypeInfo info = ResourceLeakTypeInfo.getInfo(resourceLeakHint.resourceType());
		ThreadDumpReportLineGraphInitializer graphInit = new ThreadDumpReportLineGraphInitializer(resourceLeakHint);
		LineGraphDataSet dataSet = LineGraphChart.createDataSet(graphInit.getChartTitle());
		dataSet.setGraphColor(new Color(23, 149, 247));
		dataSet.setValueColor(Color.RED);
		dataSet.setDrawingStyle(LineGraphDataSet.GraphStyle.CONNECTED_POINTS);
		// An empty values array skips the loop and gives a data set with no points, but the chart
		// node is still returned.
		if (values.length > 0) {
			for (int i = 0; i < values.length; ++i) {
				long timepoint = resourceLeakHint.getSummary().getThreadDumps().getTimeStamp(i);
				// The tooltip shows the dump name, its time formatted in the session's time zone,
				// the raw double value and the type's unit.
				String tooltip = I18n.___2("System progress\n'{0}'\nat {1}\n{2} {3}", //
						threadDumps.getDumpName(i), //
						DataFormatter.getTimeStampLong(timepoint, timezone), //
						values[i], //
						info.getUnit());
				dataSet.addValue(timepoint, values[i], tooltip);
			}
		}
		// Both the initializer, which supplies the chart title used for the data set, and the data
		// set itself must be set on the node before it is rendered.
		lineChart.setGraphInitializer(graphInit);
		lineChart.setData(dataSet);
		return lineChart;
	}
	
	/**
	 * Holds the info instances for the resource leak types.
	 *
	 */
	static class ResourceLeakTypeInfo {
		private final String imageURI;
		private final String disabledImageURI;
		private final String unit;
		private final String valueTypeText;
		private final String consumeValueText;

		/**
		 * Filled once during class initialization, so every lookup after that reads the same
		 * unmodifiable map.
		 */
		private static Map<ResourceLeakType, ResourceLeakTypeInfo> infos = initConsumerTypeInfo();

		/**
		 * The second parameter becomes consumeValueText, the lower-case phrase placed into the
		 * growth sentence, while valueTypeText is the capitalized title.
		 */
		private ResourceLeakTypeInfo(//
				String valueTypeText, //
				String valueText, //
				String unit, //
				String imageURIKey,
				String disabledImageURI) {
			super();
			this.valueTypeText = valueTypeText;
			this.consumeValueText = valueText;
			this.imageURI = imageURIKey;
			this.disabledImageURI = disabledImageURI;
			this.unit = unit;
		}

		/**
		 * Returns null for any type that was never registered, for example if initialization
		 * stopped partway through.
		 */
		public static ResourceLeakTypeInfo getInfo(ResourceLeakType resourceType) {
			return infos.get(resourceType);
		}

		private static Map<ResourceLeakType, ResourceLeakTypeInfo> initConsumerTypeInfo() {
			Map<ResourceLeakType, ResourceLeakTypeInfo> info = new HashMap<ResourceLeakType, ResourceLeakTypeInfo>();
			// If any entry throws, its stack trace is printed and the entries registered before it
			// are still returned, so class initialization itself does not fail.
			try {
				info.put(ResourceLeakType.SOCKETS_OPEN, new ResourceLeakTypeInfo(//
					I18n.___2("Growing Number of Sockets"), //
					I18n.___2("number of sockets"), //
					I18n.___2("sockets"), //
					"report/report_resource_leak_sockets.png", //
					"report/report_resource_leak_sockets_disabled.png"));
				
				info.put(ResourceLeakType.FILES_OPEN, new ResourceLeakTypeInfo(//
					I18n.___2("Growing Number of Open Files"), //
					I18n.___2("number of open files"), //
					I18n.___2("files"), //
					"report/report_resource_leak_files.png", //
					"report/report_resource_leak_files_disabled.png"));

				info.put(ResourceLeakType.NUM_THREADS, new ResourceLeakTypeInfo(//
					I18n.___2("Growing Number of Threads"), //
					I18n.___2("number of threads"), //
					I18n.___2("threads"), //
					"report/report_resource_leak_threads.png", //
					"report/report_resource_leak_threads_disabled.png"));
				
				info.put(ResourceLeakType.NUM_LOCKED_THREADS, new ResourceLeakTypeInfo(//
					I18n.___2("Growing Number of Blocked Threads"), //
					I18n.___2("number of blocked threads"), //
					I18n.___2("threads"), //
					"report/report_resource_leak_locked_threads.png", //
					"report/report_resource_leak_locked_threads_disabled.png"));
				
				info.put(ResourceLeakType.NUM_IO_THREADS, new ResourceLeakTypeInfo(//
					I18n.___2("Growing Number of Threads in I/O"), //
					I18n.___2("number of threads in I/O"), //
					I18n.___2("threads"), //
					"report/report_resource_leak_io_threads.png", //
					"report/report_resource_leak_io_threads_disabled.png"));

				// test whether everything has been initialized!
				for (ResourceLeakType type : ResourceLeakType.values()) {
					// This check runs only when assertions are enabled; otherwise an enum constant
					// with no entry goes unnoticed until getInfo returns null for it.
					assert info.get(type) != null;
				}
			} catch (Exception e) {
				// the following code has to run, regardless of what happens in try-catch block above.
				e.printStackTrace();
			}
			// Wrapping the map stops callers of the shared table from adding or replacing entries
			// through this reference.
			return Collections.unmodifiableMap(info);
		}

		public String getValueTypeText() {
			return valueTypeText;
		}

		public String getConsumeValueText() {
			return consumeValueText;
		}

		public String getImageURI() {
			return imageURI;
		}

		public String getDisabledImageURI() {
			return disabledImageURI;
		}

		public String getUnit() {
			return unit;
		}
	}
}
