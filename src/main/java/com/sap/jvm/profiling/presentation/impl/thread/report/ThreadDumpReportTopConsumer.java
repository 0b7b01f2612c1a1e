/*
 * Builds the report section for a thread-dump hint that singles out one thread as the top consumer
 * of a resource: CPU time, allocated memory, or socket or file reads and writes. generateHint
 * casts the hint and looks up per-type display data in the static ConsumerTypeInfo table. It then
 * derives totals, shares and rates from the hint and its summary, and joins the text rows and a
 * line chart through the shared ThreadDumpReportNodes helper. createLineChart plots the thread's
 * series and the hint's average series, each relative to the first dump of the thread's run. The
 * viewer, nodes and provider passed to the constructor are reused by every call.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import static com.sap.jvm.profiling.i18n.I18n.___2;
import static com.sap.jvm.profiling.presentation.impl.thread.report.ThreadDumpReportNodes.convert2nanos;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.RendererStyle;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintTopConsumer;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.TopConsumerType;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ThreadDumpReportTopConsumer implements ThreadDumpReport {
	private final DescriptionViewer viewer;
	private final ThreadDumpReportNodes nodes;
	private final ThreadDumpReportProviderImpl provider;

	public ThreadDumpReportTopConsumer(DescriptionViewer viewer, ThreadDumpReportProviderImpl provider, ThreadDumpReportNodes nodes) {
		this.viewer = viewer;
		this.nodes = nodes;
		this.provider = provider;
	}

	@Override
	public RendererNode generateHint(ThreadDumpHint hint) {
		// The caller must pass a ThreadDumpHintTopConsumer; any other hint type fails here with a
		// ClassCastException.
		ThreadDumpHintTopConsumer topConsumerHint = (ThreadDumpHintTopConsumer) hint;
		ThreadDumpsSummary summary = topConsumerHint.getSummary();
		// getInfo is a plain map lookup, so a consumer type missing from the table yields null,
		// and the info calls below then throw.
		ConsumerTypeInfo info = ConsumerTypeInfo.getInfo(topConsumerHint.getConsumerType());

		int threadRunIndex = topConsumerHint.getThreadRunIndex();
		// Holds the first and last dump index of the thread's run; createLineChart walks this
		// range inclusively.
		final int[] threadRunRange = summary.getThreadDumps().getThreadRunRange(threadRunIndex);

		// Both spans are converted to nanoseconds for the ElapsedTime entries. The total covers
		// the whole observed interval, and the thread span covers only its run range.
		long totalElapsedNs = convert2nanos(summary.getElapsedTimeDiff());
		long threadElapsedNs = convert2nanos(summary.getElapsedTimeDiff(threadRunRange[0], threadRunRange[1]));
		// Kept unconverted, in milliseconds.
		long threadElapsedMs = summary.getElapsedTimeDiff(threadRunRange[0], threadRunRange[1]);

		final long value = topConsumerHint.getValueIncrease();
		// Computed in double, so a zero total gives NaN or Infinity instead of an exception. For
		// example, 300 out of 1200 gives 0.25. The short text shows it with 0 decimals and the
		// detailed text with 1.
		final double percentage = ((double) value) / topConsumerHint.getTotalIncrease();

		// In the table only CPU_TIME has unit text, so only CPU hints get this five-space,
		// non-bold suffix. The same node fills both unit placeholders in each sentence, and null
		// is passed for the other types.
		RendererNode unitNode = info.getUnitText()!=null ? viewer.newMultiChildNode(viewer.newSpaceNode(5), viewer.newChangeBoldNode(false, nodes.text(info.getUnitText()))) : null;
		RendererNode shortInfo = nodes.replace(___2("A single thread consumed {0}{1} which is about {2} of the system's total of {3}{4}."),
				nodes.value(info.getValueEntity().create(value)), unitNode,
				nodes.percentage(percentage, 0), 
				nodes.value(info.getValueEntity().create(topConsumerHint.getTotalIncrease())), unitNode);
		
		RendererNode valueAvgRateRow = null;
		// CPU_TIME has no per-second entity, so the rate sentence appears only for the byte-based
		// types.
		if(info.getValuePerSecondEntitiy()!=null)
		{
			// The hint's rate is scaled by 1.0e9 and truncated to a long, so 0.000002 becomes
			// 2000.
			long avgValueRateS = (long) (1.0e9 * topConsumerHint.getValueRate());
			// Multiplies by 1000 before the integer division so millisecond precision is kept:
			// 5000 over 2500 ms gives 2000 per second. The divisor is the whole observed interval,
			// over which the system's total was taken, and must be non-zero.
			long avgSystemRateS = 1000l * topConsumerHint.getTotalIncrease() / summary.getElapsedTimeDiff();
			valueAvgRateRow= nodes.replace(___2("The thread's average rate is about {0}, whereas the system's average rate is about {1}."),
					nodes.value(info.getValuePerSecondEntitiy().create(avgValueRateS)),
					nodes.value(info.getValuePerSecondEntitiy().create(avgSystemRateS)));
		}
		// Uses the same value entity and unit suffix as the other sentences, applied to the amount
		// counted before the first dump.
		RendererNode historyInfoRow = nodes.replace(___2("The thread consumed {0} {1} before the dumps were taken."),
				nodes.value(info.getValueEntity().create(topConsumerHint.getValueBefore())), unitNode);
		// Fills eight placeholders. The thread link comes from the provider so the thread name can
		// be followed into the thread view.
		RendererNode threadInfoLine = nodes.replace(___2("Within its runnable time of {0}, thread {1} consumed {2}{3}.\nThis is about {4} of the system's total of {5}{6} within the observed interval of {7}."),
				nodes.value(ElapsedTime.PROTOTYPE.create(threadElapsedNs)),provider.threadLink(threadRunIndex, viewer),
				nodes.value(info.getValueEntity().create(value)), unitNode, 
				nodes.percentage(percentage, 1), 
				nodes.value(info.getValueEntity().create(topConsumerHint.getTotalIncrease())), unitNode,
				nodes.value(ElapsedTime.PROTOTYPE.create(totalElapsedNs)));

		RendererNode cpuCoreInfoLine = null;
		if (topConsumerHint.getConsumerType() == TopConsumerType.CPU_TIME) {
			// Both operands are nanosecond counts, so 500,000,000 ns of CPU over a 1,000,000,000
			// ns run gives 0.5. A zero-length run gives NaN or Infinity.
			double core = ((double) value) / threadElapsedNs;
			cpuCoreInfoLine = nodes.replace(___2("On average, the thread consumed {0} of a CPU core."), nodes.percentage(core, 1));
		}
		// The CPU row and the rate row may be null here, depending on the consumer type.
		RendererNode detailedInfoRows = nodes.lines(threadInfoLine, cpuCoreInfoLine, valueAvgRateRow, historyInfoRow);
		RendererNode lineChart = createLineChart(topConsumerHint, summary);
		RendererNode chartNode = viewer.newDivisionNode(lineChart);
		chartNode = viewer.newStyleNode(chartNode, RendererStyle.GRAPH);
		// Reuses the same title, text and icons that getHintInfo returns to other callers.
		ThreadDumpReportHintInfo hintInfo = getHintInfo(topConsumerHint);
		return nodes.hint(hint, shortInfo, detailedInfoRows, chartNode, hintInfo);
	}

	@Override
	public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint) {
		ThreadDumpHintTopConsumer topConsumerHint = (ThreadDumpHintTopConsumer) hint;
		ConsumerTypeInfo info = ConsumerTypeInfo.getInfo(topConsumerHint.getConsumerType());
		// Only the title and icons vary by consumer type; the explanatory text is shared by all
		// types.
		return new ThreadDumpReportHintInfo(info.getValueTypeText(), 
		    ___2("Shows a thread which consumes a specifiy type of resource like CPU or memory much more than most of the other threads.\nThis behaviour could be intentional, but in most cases it is worth checking the high consumption and asymetric behaviour."), 
		    info.getImageURI(),  
		    info.getDisabledImageURI());
	}

	/**
	 * Renders one quantity as text through the entry renderer's tooltip. Any exception is printed
	 * and an empty string is returned, so a chart tooltip loses that value but is still built.
	 */
	public String value(long value, BaseQuantity<?> prototype) {
		try {
			ProviderEntry entry = prototype.create(value);
			EntryRenderer entryRenderer = TypedModelRendererFactory.getRenderer(viewer, viewer.getRendererTheme().getSpec(),
					entry);
			return entryRenderer.getToolTip(entry, provider.getEntryContext(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds two series over the thread's run range: the hint's per-dump values drawn in blue with
	 * red points, and the hint's average values drawn dotted in gray.
	 */
	private RendererNode createLineChart(ThreadDumpHintTopConsumer hint, ThreadDumpsSummary summary) {
		LineChartNode lineChart = viewer.newLineChartNode();
		ThreadDumpReportLineGraphInitializer graphLineInit = new ThreadDumpReportLineGraphInitializer(hint);

		int threadRunIndex = hint.getThreadRunIndex();
		int[] threadRunRange = summary.getThreadDumps().getThreadRunRange(threadRunIndex);

		// Both data sets take the chart title from the same initializer that is later set on the
		// chart.
		LineGraphDataSet dataSet = LineGraphChart.createDataSet(graphLineInit.getChartTitle());
		dataSet.setGraphColor(new Color(23, 149, 247));
		dataSet.setValueColor(Color.RED);

		dataSet.setDrawingStyle(LineGraphDataSet.GraphStyle.CONNECTED_POINTS);

		ThreadDumps threadDumps = hint.getSummary().getThreadDumps();
		TimeZone timezone = threadDumps.getSession().getTimeZone();
		ConsumerTypeInfo info = ConsumerTypeInfo.getInfo(hint.getConsumerType());
		long[] values = hint.getValues();

		// Both x and y are measured from this first dump. For timestamps 1000 and 3000 with values
		// 40 and 100, the second point is (2000, 60), and the first point is always (0, 0).
		final int startIndex = threadRunRange[0];

		for (int i = startIndex; i <= threadRunRange[1]; i++) {
			long timestamp = threadDumps.getTimeStamp(i);
			long duration = timestamp - threadDumps.getTimeStamp(startIndex);
			// values is indexed by dump index, not by position in the run, so it must cover every
			// index up to threadRunRange[1].
			long deltaValue = values[i] - values[startIndex];

			// The elapsed duration is converted to nanoseconds for its label only; the plotted x
			// value stays in timestamp units.
			String tooltip = ___2("Top Consumer progress in last {0}\n'{1}'\nat {2}\n{3}: {4}",
					value(convert2nanos(duration), ElapsedTime.PROTOTYPE),
					threadDumps.getDumpName(i),
					DataFormatter.getTimeStampLong(timestamp, timezone),
					info.getDescription(),
					value(deltaValue, info.getValueEntity()));

			dataSet.addValue(duration, deltaValue, tooltip);
		}

		// The initializer and the main series are set first; the average series is added
		// afterwards as an extra data set.
		lineChart.setGraphInitializer(graphLineInit);
		lineChart.setData(dataSet);

		LineGraphDataSet avgDataSet = LineGraphChart.createDataSet(graphLineInit.getChartTitle());
		avgDataSet.setGraphColor(Color.GRAY_40);
		avgDataSet.setValueColor(Color.GRAY_20);
		avgDataSet.setDrawingStyle(LineGraphDataSet.GraphStyle.CONNECTED_POINTS_DOTTED);

		// Indexed and baselined exactly like values, so both curves start at zero and can be
		// compared point by point.
		long[] avgValues = hint.getAvgValues();
		for (int i = startIndex; i <= threadRunRange[1]; i++) {
			long timestamp = threadDumps.getTimeStamp(i);
			long duration = timestamp - threadDumps.getTimeStamp(startIndex);
			long deltaAvgValue = avgValues[i] - avgValues[startIndex];

			String tooltip = ___2("System progress (without Top Consumer)\nin last {0}\n'{1}'\nat {2}\n{3}: {4}",
			    value(convert2nanos(duration), ElapsedTime.PROTOTYPE),
			    threadDumps.getDumpName(i),
			    DataFormatter.getTimeStampLong(timestamp, timezone),
			    info.getDescription(),
			    value(deltaAvgValue, info.getValueEntity()));

			avgDataSet.addValue(duration, deltaAvgValue, tooltip);
		}
		lineChart.addDataSet(avgDataSet);
		return viewer.newStyleNode(lineChart, RendererStyle.GRAPH);
	}

	/**
	 * Immutable display data for one consumer type. It holds the hint title, optional unit text,
	 * the chart description, both icon paths, and the quantity prototypes used to format absolute
	 * and per-second values.
	 */
	static class ConsumerTypeInfo {
		private final String imageURI;
		private final String disabledImageURI;
		private final String description;

		private final String valueTypeText;
		private final String unitText;
		private final BaseQuantity<?> valueRendererEntitiy;
		private final BaseQuantity<?> valuePerSecondEntitiy;

		/**
		 * Built once during class initialisation and shared read-only by every report instance.
		 */
		private static Map<TopConsumerType, ConsumerTypeInfo> infos = initConsumerTypeInfo();

		private ConsumerTypeInfo(String valueTypeText, String unitText, String description, String imageURIKey,
		                         String disabledImageURI, BaseQuantity<?> valueEntitiy,
		                         BaseQuantity<?> valuePerSecondEntitiy) {
			this.valueTypeText = valueTypeText;
			this.unitText = unitText;
			this.valueRendererEntitiy = valueEntitiy;
			this.valuePerSecondEntitiy = valuePerSecondEntitiy;
			this.imageURI = imageURIKey;
			this.disabledImageURI = disabledImageURI;
			this.description = description;
		}

		public static ConsumerTypeInfo getInfo(TopConsumerType consumerType) {
			return infos.get(consumerType);
		}

		/**
		 * Fills one entry per consumer type. If a constructor call throws, the exception is
		 * printed and the entries added so far are still returned, so later lookups for the
		 * missing types return null.
		 */
		private static Map<TopConsumerType, ConsumerTypeInfo> initConsumerTypeInfo() {
			Map<TopConsumerType, ConsumerTypeInfo> info = new HashMap<TopConsumerType, ConsumerTypeInfo>();
			try {
				// The only entry with unit text and without a per-second prototype, which is why
				// CPU hints get the unit suffix and the core-share sentence but no rate sentence.
				info.put(TopConsumerType.CPU_TIME, new ConsumerTypeInfo(___2("CPU Top Consumer"),  ___2("CPU time"),
				    ___2("CPU time"), "report/report_top_consumer_cpu.png",
				    "report/report_top_consumer_cpu_disabled.png", ElapsedTime.PROTOTYPE, null));
				info.put(TopConsumerType.ALLOCATED, new ConsumerTypeInfo(___2("Memory Top Consumer"), null,
				    ___2("Memory allocated"), "report/report_top_consumer_memory.png",
				    "report/report_top_consumer_memory_disabled.png", NrOfBytes.PROTOTYPE,
				    NrOfBytesPerSecond.PROTOTYPE));

				info.put(TopConsumerType.SOCKET_READ, new ConsumerTypeInfo(___2("Socket Read Top Consumer"), null,
                    ___2("Data read from sockets"), "report/report_top_consumer_socket_read.png",
                    "report/report_top_consumer_socket_read_disabled.png", NrOfBytes.PROTOTYPE,
                    NrOfBytesPerSecond.PROTOTYPE));

				info.put(TopConsumerType.SOCKET_WRITE, new ConsumerTypeInfo(___2("Socket Write Top Consumer"), null,
                    ___2("Data written to sockets"), "report/report_top_consumer_socket_write.png",
                    "report/report_top_consumer_socket_write_disabled.png", NrOfBytes.PROTOTYPE,
                    NrOfBytesPerSecond.PROTOTYPE));

				info.put(TopConsumerType.FILE_READ, new ConsumerTypeInfo(___2("File Read Top Consumer"), null,
                    ___2("Data read from files"), "report/report_top_consumer_file_read.png",
                    "report/report_top_consumer_file_read_disabled.png", NrOfBytes.PROTOTYPE,
                    NrOfBytesPerSecond.PROTOTYPE));

				info.put(TopConsumerType.FILE_WRITE, new ConsumerTypeInfo(___2("File Write Top Consumer"), null,
                    ___2("Data written to files"), "report/report_top_consumer_file_write.png",
                    "report/report_top_consumer_file_write_disabled.png", NrOfBytes.PROTOTYPE,
                    NrOfBytesPerSecond.PROTOTYPE));

				// This completeness check runs only when Java assertions are enabled; otherwise a
				// type with no entry goes undetected until getInfo returns null.
				for (TopConsumerType type : TopConsumerType.values()) {
					assert info.get(type) != null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Wrapped as unmodifiable so the shared static table cannot be altered through
			// getInfo's callers.
			return Collections.unmodifiableMap(info);
		}

		public String getValueTypeText() {
			return valueTypeText;
		}

		/**
		 * Supplies the prototype that every absolute amount in the hint text, history row and
		 * chart tooltips is created from.
		 */
		public BaseQuantity<?> getValueEntity() {
			return valueRendererEntitiy;
		}

		public BaseQuantity<?> getValuePerSecondEntitiy() {
			return this.valuePerSecondEntitiy;
		}
		
		public String getImageURI() {
			return imageURI;
		}

		public String getDisabledImageURI() {
			return disabledImageURI;
		}

		public String getDescription() {
			return description;
		}

		public String getUnitText() {
			return unitText;
		}
	}
}
