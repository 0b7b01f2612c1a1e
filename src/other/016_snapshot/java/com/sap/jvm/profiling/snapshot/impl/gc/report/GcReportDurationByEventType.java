/*
 * Collects GC duration events per event type and turns them into a report with two parts:
 * wall-clock duration and CPU time, each shown as a pie chart plus a table. handle adds up each
 * event type's totals, maxima and counts in dataMap, and also keeps grand totals across all calls.
 * getReport sorts those entries, folds the smallest trailing ones into an "Others" slice, and
 * builds the table rows and chart slices. The static initializer fixes each type's color and its
 * slice order once, so the pie slices follow eventTypeOrder rather than the sort order.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.LegendBox;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.PieChart;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Table;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class GcReportDurationByEventType implements GcReportBuilder
{
	/**
	 * Grey used both for the "Others" slice and for the legend boxes of rows folded into it.
	 */
	public static final int OTHERS_COLOR = 0xB0B0B0;
	/**
	 * colors is indexed by enum ordinal, while eventTypeOrder is indexed by position in the pie
	 * charts; both arrays have one slot per GcEventType.
	 */
	private static int[] colors;
	private static GcEventType[] eventTypeOrder;
	
	/**
	 * Records the type at the given chart position and stores its color under its ordinal, so a
	 * color can be looked up by type and a type by position.
	 */
	private static void setColor(GcEventType eventType, int index, int color)
	{
		eventTypeOrder[index] = eventType;
		colors[eventType.ordinal()] = color;
	}
	
	private static void initColors()
	{
		// Several types share a color, for example all young collections use the same green, so
		// colors need not be unique.
		colors = new int[GcEventType.values().length];
		eventTypeOrder = new GcEventType[GcEventType.values().length];
		int index = 0;
		setColor(GcEventType.PARALLEL_GC_SCAVENGE,			index++, 0xB8E0A8);
		setColor(GcEventType.PARALLEL_NEW_GC, 				index++, 0xB8E0A8);
		setColor(GcEventType.SERIAL_NEW_GC, 				index++, 0xB8E0A8);
		setColor(GcEventType.G1_INCREMENTAL_GC,				index++, 0xB8E0A8);
		// CMS Garbage Collector
		setColor(GcEventType.CMS_INITIAL_MARKING, 			index++, 0xFFEECC);
		setColor(GcEventType.CMS_MARKING, 					index++, 0xFFE1A6);
		setColor(GcEventType.CMS_PRECLEANING, 				index++, 0xFCD381);
		setColor(GcEventType.CMS_ABORTABLE_PRECLEANING, 	index++, 0xF7C45E);
		setColor(GcEventType.CMS_FINAL_MARKING, 			index++, 0xE8A620);
		setColor(GcEventType.CMS_SWEEPING, 				index++, 0xDB960B);
		// G1 Garbage Collector
		setColor(GcEventType.G1_INITIAL_MARKING, 			index++, 0xFFEECC);
		setColor(GcEventType.G1_ROOT_SCANNING, 			index++, 0xFFE1A6);
		setColor(GcEventType.G1_MARKING, 					index++, 0xFCD381);
		setColor(GcEventType.G1_FINAL_MARKING, 			index++, 0xF7C45E);
		setColor(GcEventType.G1_COUNTING, 					index++, 0xE8A620);
		setColor(GcEventType.G1_CLEANUP, 					index++, 0xDB960B);
		setColor(GcEventType.G1_CONCURRENT_CLEANUP, 		index++, 0xF0B53E);
		setColor(GcEventType.G1_BITMAP_CLEARING,			index++, 0xC28100);
				
		// full gc + additional details
		setColor(GcEventType.ALL_GEN_REF_HANDLING, 			index++, 0xC2DEF2);
		setColor(GcEventType.YOUNG_GEN_REF_HANDLING, 		index++, 0x8DB9D9);
		setColor(GcEventType.PARTIAL_REF_HANDLING, 			index++, 0x729FBF);
		setColor(GcEventType.OLD_GEN_REF_HANDLING, 			index++, 0x729FBF);
		setColor(GcEventType.CLASSUNLOADING_PHASE1, 		index++, 0xA534AD);
		setColor(GcEventType.CLASSUNLOADING_PHASE2, 		index++, 0x65156B);
		setColor(GcEventType.G1_MARK_SWEEP_GC, 				index++, 0xF2B4AA);
		setColor(GcEventType.TENURED_GC, 					index++, 0xF2B4AA);
		setColor(GcEventType.PARALLEL_GC_PARALLEL_COMPACT, 	index++, 0xF2B4AA);
		setColor(GcEventType.PARALLEL_GC_MARK_SWEEP, 		index++, 0xF2B4AA);
		setColor(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC, 		index++, 0xF2B4AA);
		
		// colors: no duration at all in pie chart
		setColor(GcEventType.YOUNG_GEN_PROMOTION_FAILURE, 	index++, 0);
		setColor(GcEventType.G1_MARKING_ABORTED, 			index++, 0);
		setColor(GcEventType.CMS_ABORTED, 					index++, 0);
		setColor(GcEventType.SKIPPED_G1_INCREMENTAL_GC, 	index++, 0);
		setColor(GcEventType.SKIPPED_G1_MARK_SWEEP_GC, 		index++, 0);
		setColor(GcEventType.SKIPPED_PARALLEL_GC_MARK_SWEEP, index++, 0);
		setColor(GcEventType.SKIPPED_PARALLEL_GC_PARALLEL_COMPACT, index++, 0);
		setColor(GcEventType.SKIPPED_PARALLEL_GC_SCAVENGE, 	index++, 0);
		setColor(GcEventType.SKIPPED_PARALLEL_NEW_GC, 		index++, 0);
		setColor(GcEventType.SKIPPED_SERIAL_NEW_GC, 		index++, 0);
		setColor(GcEventType.SKIPPED_TENURED_GC, 			index++, 0);

		// If the list above misses some enum constants, the missing ones are logged and appended
		// with color 0. This fills every slot of eventTypeOrder, which getReport dereferences for
		// every position.
		if (index != GcEventType.values().length)
		{
			EnumSet<GcEventType> eventTypes = EnumSet.allOf(GcEventType.class);
			for (int i = 0; i < index; i++)
			{
				eventTypes.remove(eventTypeOrder[i]);
			}
			Iterator<GcEventType> it = eventTypes.iterator();
			StringBuilder sb = new StringBuilder("Not all eventtypes recognized by GcReportDurationByEventType (only "
					+ index + " of " + GcEventType.values().length + "). Missing: " + it.next());
			it.forEachRemaining(item -> sb.append(", " + item));
			Trace.error(sb.toString());
			for (GcEventType eventType : eventTypes)
			{
				setColor(eventType, index++, 0);
			}
		}
	}
	
	static
	{
		initColors();
	}
	
	/**
	 * Per-type accumulators, formatted later as microsecond durations; count is at least 1 for
	 * every stored entry.
	 */
	private class StatData
	{
		long totalDuration;
		long maxDuration;
		long count;
		long totalCpu;
		long maxCpu;
	}

	/**
	 * Entries are created lazily on a type's first event, so types that never occur get neither a
	 * row nor a slice.
	 */
	private HashMap<GcEventType, StatData> dataMap = new HashMap<GcEventType, StatData>();
	private long totalEventsCpu;
	private long totalEventsDuration;
	
	/**
	 * Sorts in descending order of totalDuration; ties compare equal, so the stable List.sort
	 * keeps the map's iteration order among them.
	 */
	private Comparator<Entry<GcEventType, StatData>> SORT_BY_TOTAL_DURATION = new Comparator<Entry<GcEventType, StatData>>()
	{
		@Override
		public int compare(Entry<GcEventType, StatData> o1, Entry<GcEventType, StatData> o2)
		{
			long d1 = o1.getValue().totalDuration;
			long d2 = o2.getValue().totalDuration;
			return (d1 < d2) ? 1 : (d1 > d2) ? -1 : 0;
		}
	};
	
	/**
	 * Same descending order, but by totalCpu.
	 */
	private Comparator<Entry<GcEventType, StatData>> SORT_BY_TOTAL_CPU = new Comparator<Entry<GcEventType, StatData>>()
	{
		@Override
		public int compare(Entry<GcEventType, StatData> o1, Entry<GcEventType, StatData> o2)
		{
			long d1 = o1.getValue().totalCpu;
			long d2 = o2.getValue().totalCpu;
			return (d1 < d2) ? 1 : (d1 > d2) ? -1 : 0;
		}
	};
	
	/**
	 * Can be called repeatedly; each statistic adds to the same per-instance totals. Events that
	 * are not GcDurationEventBase instances are skipped entirely and do not count toward the grand
	 * totals.
	 */
	@Override
	public void handle(GcStatistic newStatistic)
	{
		for(GcEventBase gcEvent : newStatistic.getEvents())
		{
			if (gcEvent instanceof GcDurationEventBase)
			{
				GcDurationEventBase durationEvent = (GcDurationEventBase) gcEvent;
				GcEventType eventType = durationEvent.getGcEventType();
				StatData data = this.dataMap.get(eventType);
				if (data == null)
				{
					data = new StatData();
					this.dataMap.put(eventType, data);
				}
				data.count++;
				long cpuTime = durationEvent.getCpuTime();
				long duration = durationEvent.getDuration();
				this.totalEventsCpu += cpuTime;
				this.totalEventsDuration += duration;
				data.totalCpu += cpuTime;
				// Maxima start at 0, so a negative value never becomes the maximum.
				if (data.maxCpu < cpuTime)
				{
					data.maxCpu = cpuTime;
				}
				data.totalDuration += duration;
				if (data.maxDuration < duration)
				{
					data.maxDuration = duration;
				}
			}
		}
	}

	@Override
	public String getReportTitle()
	{
		return I18n._ts(TextType.XTIT, "GC Duration by Event Type");
	}

	@Override
	public GcReportNode getReport()
	{
		// The entry list is a copy that can be re-sorted, but its values are the live StatData
		// objects from dataMap.
		List<Entry<GcEventType, StatData>> valueSets = new ArrayList<Entry<GcEventType, StatData>>(this.dataMap.entrySet());
		String [] header = {
				I18n._ts(TextType.XCOL, "GC Event Type"),
				I18n._ts(TextType.XCOL, "Total"),
				I18n._ts(TextType.XCOL, "Max."),
				I18n._ts(TextType.XCOL, "Avg.")
		};
		int valSize = valueSets.size();
		int dataFields = header.length;
		valueSets.sort(SORT_BY_TOTAL_DURATION);
		int [] alignment = new int [dataFields];
		int [] headAlignment = new int [dataFields];
		// The name column gets alignment -1; each numeric column gets 1, and its header gets 0.
		alignment[0] = -1;
		headAlignment[0] = -1;
		for (int i = 1; i < dataFields; i++)
		{
			alignment[i] = 1;
			headAlignment[i] = 0;
		}
		// Integer division, so a total of 150 gives a threshold of 1, and any total below 100
		// gives 0.
		long onePercent = this.totalEventsDuration / 100;
		int numberRestValues = 0;
		long restValue = 0;
		// collect the smallest entries (from the end of the sorted list) into "Others"
		for (int rest = valSize; rest > 4 && restValue < onePercent; rest--)
		{
			long nextValue = valueSets.get(rest - 1).getValue().totalDuration;
			if (nextValue > onePercent)
			{
				break;
			}
			numberRestValues++;
			restValue += nextValue;
		}
		// A single folded entry is not worth its own "Others" slice, so it keeps its own slice
		// instead; restValue is then unused.
		if(numberRestValues < 2)
		{
			numberRestValues = 0;
		}
		PieChart pieChart = new PieChart(I18n._ts(TextType.XTIT, "GC Duration by Event Type"));
		GcReportNode[][] allValues = new GcReportNode[valSize][dataFields];
		// Holds per-ordinal slice values; 0 means no slice, so zero-duration types and folded
		// types are omitted from the chart.
		long[] percVal = new long[GcEventType.values().length];
		StringBuilder durEvTypeAltTag = new StringBuilder(pieChart.getTitle());
		durEvTypeAltTag.append(": ");
		int dataamount = 0;
		for(int i = 0; i < valSize; i++)
		{
			Entry<GcEventType, StatData> values = valueSets.get(i);
			GcReportNode [] vals = new GcReportNode[dataFields];
			vals[0] = new GcReportNode.Text(values.getKey().getShortDescrDisplay());
			StatData data = values.getValue();
			long duration = data.totalDuration;
			// Guards against dividing by zero when no duration has been recorded.
			double percentage = this.totalEventsDuration == 0? 0 : (double)duration / this.totalEventsDuration;
			vals[1] = new GcReportNode.MultiChildNode(
						new GcReportNode.Text(DataFormatter.getMicrosDurationText(duration)),
						new GcReportNode.Text(" "),
						new GcReportNode.PercentageBar(percentage, 0xC0D0F0));
			vals[2] = new GcReportNode.Text(DataFormatter.getMicrosDurationText(data.maxDuration));
			// count is at least 1 here; integer division truncates, so 1000 over 3 events shows
			// 333.
			vals[3] = new GcReportNode.Text(DataFormatter.getMicrosDurationText(duration / data.count));
			allValues[dataamount++] = vals;
			int color = OTHERS_COLOR;
			// Folded entries occupy the last numberRestValues positions of the sorted list. They
			// still get a table row, but with a grey legend and no slice of their own.
			if(numberRestValues < 2 || i < valSize - numberRestValues)
			{
				percVal[values.getKey().ordinal()] = duration;
				color = colors[values.getKey().ordinal()];
			}

			GcReportNode  colorReport = new LegendBox(color);
			// Prepends the colored legend box to the name cell created above.
			vals[0] = new GcReportNode.MultiChildNode(colorReport, new GcReportNode.Text(" "), vals[0]);
		}
		boolean first = true;
		// Adds slices in the fixed eventTypeOrder, so a type keeps the same place and color from
		// report to report, whatever its rank.
		for(int i = 0; i < percVal.length; i++)
		{
			int index = eventTypeOrder[i].ordinal();
			if(percVal[index] != 0)
			{
				pieChart.addValue(percVal[index], eventTypeOrder[i].getShortDescrDisplay(), colors[index]);
				if(!first)
				{
					durEvTypeAltTag.append(", ");
				}
				first = false;
				durEvTypeAltTag.append(eventTypeOrder[i].getShortDescrDisplay());
				durEvTypeAltTag.append(" ");
				double percentage = (double) percVal[index] / this.totalEventsDuration;
				durEvTypeAltTag.append(DataFormatter.getPercentage(percentage));
			}
		}
		// The "Others" slice always comes last, after all named slices, in both the chart and the
		// alt text.
		if(numberRestValues > 1)
		{
			pieChart.addValue(restValue, I18n._s("Others"), OTHERS_COLOR);
			durEvTypeAltTag.append(", ");
			durEvTypeAltTag.append(I18n._s("Others"));
			durEvTypeAltTag.append(" ");
			double percentage = (double) restValue / this.totalEventsDuration;
			durEvTypeAltTag.append(DataFormatter.getPercentage(percentage));
		}
		pieChart.setAltTag(durEvTypeAltTag.toString());
		// The duration table is built here, before the list is re-sorted by CPU, so its rows keep
		// duration order.
		GcReportNode durationNode = new Table(header, null, headAlignment, alignment, true, false, -1, allValues);
		
		// Re-sorts the same list so the CPU table and its "Others" folding rank entries by CPU
		// time instead.
		valueSets.sort(SORT_BY_TOTAL_CPU);
		
		PieChart cpuPieChart = new PieChart(I18n._ts(TextType.XTIT, "CPU Time by Event Type"));
		
		// Applies the same folding rule as for duration, now against one percent of total CPU
		// time.
		onePercent = this.totalEventsCpu / 100;
		numberRestValues = 0;
		restValue = 0;
		for (int rest = valSize; rest > 4 && restValue < onePercent; rest--)
		{
			long nextValue = valueSets.get(rest - 1).getValue().totalCpu;
			if (nextValue > onePercent)
			{
				break;
			}
			numberRestValues++;
			restValue += nextValue;
		}
		if(numberRestValues < 2)
		{
			numberRestValues = 0;
		}
		// Fresh arrays and a fresh alt-text builder keep the finished duration table and chart
		// unchanged.
		allValues = new GcReportNode[valSize][dataFields];
		percVal = new long[GcEventType.values().length];
		durEvTypeAltTag = new StringBuilder(cpuPieChart.getTitle());
		durEvTypeAltTag.append(": ");
		dataamount = 0;
		for(int i = 0; i < valSize; i++)
		{
			Entry<GcEventType, StatData> values = valueSets.get(i);
			GcReportNode [] vals = new GcReportNode[dataFields];
			vals[0] = new GcReportNode.Text(values.getKey().getShortDescrDisplay());
			StatData data = values.getValue();
			long cpuTime = data.totalCpu;
			double percentage = this.totalEventsCpu == 0? 0 : (double)cpuTime / this.totalEventsCpu;
			vals[1] = new GcReportNode.MultiChildNode(
						new GcReportNode.Text(DataFormatter.getMicrosDurationText(cpuTime)),
						new GcReportNode.Text(" "),
						new GcReportNode.PercentageBar(percentage, 0xC0D0F0));
			vals[2] = new GcReportNode.Text(DataFormatter.getMicrosDurationText(data.maxCpu));
			vals[3] = new GcReportNode.Text(DataFormatter.getMicrosDurationText(cpuTime / data.count));
			allValues[dataamount++] = vals;
			int color = OTHERS_COLOR;
			// A type folded by CPU may have had its own slice in the duration chart, since the two
			// rankings can differ.
			if(numberRestValues < 2 || i < valSize - numberRestValues)
			{
				percVal[values.getKey().ordinal()] = cpuTime;
				color = colors[values.getKey().ordinal()];
			}

			GcReportNode colorReport = new LegendBox(color);
			vals[0] = new GcReportNode.MultiChildNode(colorReport, new GcReportNode.Text(" "), vals[0]);
		}
		first = true;
		for(int i = 0; i < percVal.length; i++)
		{
			int colorIndex = eventTypeOrder[i].ordinal();
			if(percVal[colorIndex] != 0)
			{
				cpuPieChart.addValue(percVal[colorIndex], eventTypeOrder[i].getShortDescrDisplay(), colors[colorIndex]);
				if(!first)
				{
					durEvTypeAltTag.append(", ");
				}
				first = false;
				durEvTypeAltTag.append(eventTypeOrder[i].getShortDescrDisplay());
				durEvTypeAltTag.append(" ");
				double percentage = (double) percVal[colorIndex] / this.totalEventsCpu;
				durEvTypeAltTag.append(DataFormatter.getPercentage(percentage));
			}
		}
		if(numberRestValues > 1)
		{
			cpuPieChart.addValue(restValue, I18n._s("Others"), OTHERS_COLOR);
			durEvTypeAltTag.append(", ");
			durEvTypeAltTag.append(I18n._s("Others"));
			durEvTypeAltTag.append(" ");
			double percentage = (double) restValue / this.totalEventsCpu;
			durEvTypeAltTag.append(DataFormatter.getPercentage(percentage));
		}
		cpuPieChart.setAltTag(durEvTypeAltTag.toString());
		GcReportNode cpuNode = new Table(header, null, headAlignment, alignment, true, false, -1, allValues);
		// The result is ordered as duration chart, duration table, CPU chart, CPU table.
		return (new GcReportNode.MultiChildNode(pieChart, new GcReportNode.Paragraph(durationNode), cpuPieChart, new GcReportNode.Paragraph(cpuNode)));
	}

	@Override
	public Severity getSeverity()
	{
		// This builder reports GREEN regardless of the collected data.
		return Severity.GREEN;
	}
}
