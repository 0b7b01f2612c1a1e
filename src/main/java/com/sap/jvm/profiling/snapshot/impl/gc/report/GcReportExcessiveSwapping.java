package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1Cleanup;
import com.sap.jvm.profiling.memory.event.GcEventG1FinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1InitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelOldGc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.ComposedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.FormattedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Link;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.MultiChildNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;

import java.util.ArrayList;

/**
 * GC Report: Excessive swapping
 * (heuristics)
 * 
 */
public class GcReportExcessiveSwapping implements GcReportBuilder {
	/**
	 * Multipliers on the expected GC time: a full GC counts as over limit when it takes more than
	 * 2 times the expected time, a partial GC more than 4 times. The explanation text in getReport
	 * shows both values.
	 */
	private static final double FULL_GC_SYSTEM_OVERHEAD_THRESHOLD = 2;
	private static final double PARTIAL_GC_SYSTEM_OVERHEAD_THRESHOLD = 4;
	/**
	 * Severity thresholds, as percentages of inspected GCs that are over limit. They apply only
	 * once at least 5 GCs are over limit.
	 */
	private static final double RED_PERCENTAGE = 20;
	private static final double YELLOW_PERCENTAGE = 10;
	
	/**
	 * Counters add up across all handle calls and are never reset, so one instance covers exactly
	 * one pass over the statistics.
	 */
	private int fullGcsOverLimit = 0;
	private int partialGcsOverLimit = 0;
	private int gcCountInspected = 0;
	private int gcCountFull = 0;
	private int gcCountPartial = 0;
	private int withPageFaultsCount = 0;
	private long pageFaultsTotal = 0;
	private long majorPageFaultsTotal = 0;
	private long minorPageFaultsTotal = 0;

	private ArrayList<Long> gcsOverLimitIds = new ArrayList<Long>();
	private double loadTotal;
	private double maxLoad;
	
	@Override
	public void handle(GcStatistic statistic) {
		
		// Exclude short running GCs.
		long duration = statistic.getDuration();
		// GCs below this duration are dropped before any counter is touched, so they count neither
		// as full, partial nor inspected.
		if (duration < 500000) {
			return;
		}

		// The && short-circuits, so each cast runs only after the GC type has been checked to
		// match it.
		GcType type = statistic.getGcType();
		
		// Try to compute count total duration of GC work.
		
		boolean isConcurrent = (type == GcType.CONC_MARK_SWEEP_GC && ((GcStatisticConcMarkSweepGc)statistic).isConcurrent()) ||
									(type == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc)statistic).isConcurrent()); 
		
		// All garbage collectors should be single threaded for full GCs, except the parallel compacting collector
		int threadCount = 1;
		// Concurrent collectors will have more than 1 thread, not handled here
		if (!isConcurrent && (!statistic.isFullGc() || (type == GcType.PARALLEL_OLD_GC))) {
			// Depending on the type of GC and whether it was a full GC, the number of threads is different
			if (type == GcType.CONC_MARK_SWEEP_GC) {
				// Only partial stop-the-world GCs and PARALLEL_OLD full GCs take a thread count
				// from the statistic. All other cases, and types not listed here, keep 1.
				threadCount = ((GcStatisticConcMarkSweepGc)statistic).getNrOfThreads();
			} else if (type == GcType.GARBAGE_FIRST_GC) {
				threadCount = ((GcStatisticG1Gc)statistic).getNrOfScavengeThreads();
			} else if (type == GcType.PARALLEL_GC) {
				threadCount = ((GcStatisticParallelGc)statistic).getNrOfScavengeThreads();
			} else if (type == GcType.PARALLEL_NEW_GC) {
				threadCount = ((GcStatisticParallelNewGc)statistic).getNrOfScavengeThreads();
			} else if (type == GcType.PARALLEL_OLD_GC) {
				threadCount = ((GcStatisticParallelOldGc)statistic).getNrOfScavengeThreads();
			}
		}
	
		// Expected elapsed time is CPU time shared evenly over the threads, using integer
		// division. Example: CPU time 8000 over 4 threads gives 2000.
		long gcWorkTime = statistic.getCpuTime() / threadCount;
	
		// Check with the threshold value
		
		long gcDuration = statistic.getDuration();
		
		if (statistic.isFullGc()) {
			gcCountFull++;
			// With the example above, a full GC is over limit when its duration exceeds 2 * 2000 =
			// 4000, and a partial GC when it exceeds 4 * 2000 = 8000. The comparison is strict.
			if (gcDuration > FULL_GC_SYSTEM_OVERHEAD_THRESHOLD * gcWorkTime) {
				fullGcsOverLimit++;
				updateStatsForOverLimit(statistic);
			}
		} else {
			gcCountPartial++;
			if (gcDuration > PARTIAL_GC_SYSTEM_OVERHEAD_THRESHOLD * gcWorkTime) {
				partialGcsOverLimit++;
				updateStatsForOverLimit(statistic);
			}
		}
		
		// Every GC that passed the duration filter is counted here, so this always equals
		// gcCountFull + gcCountPartial.
		gcCountInspected++;
	}

	private void updateStatsForOverLimit(GcStatistic gc) {
		
		// IDs keep the order in which the GCs were handled. getReport passes them to the filtered
		// statistic link.
		gcsOverLimitIds.add(gc.getGcNr());
		
		// Inspect page faults
		
		if (gc.getPageFaults() > 0) {
			// Only GCs with a positive page fault total count toward withPageFaultsCount. Major
			// and minor faults below are added for every over-limit GC.
			withPageFaultsCount++;
			pageFaultsTotal += gc.getPageFaults();
		}
		majorPageFaultsTotal += gc.getMajorPageFaults();
		minorPageFaultsTotal += gc.getMinorPageFaults();
		
		// Inspect system load average

		double gcLoadTotal = 0;
		int gcLoadCount = 0;
		for (GcEventBase event : gc.getEvents()) {
			
			// Stays null for event types without a load average; such events add nothing to
			// loadTotal or maxLoad.
			double[] load = null;
			
			// NOTE: OS field is supported for the following type: GcEventCmsFinalMarking, GcEventCmsInitialMarking, GcEventG1Cleanup, GcEventG1FinalMarking, GcEventG1InitialMarking, GcEventGenerational
			
			if (event instanceof GcEventGenerational) {
				load = ((GcEventGenerational)event).getSystemLoadAverage();
			} else if (event instanceof GcEventCmsFinalMarking) {
				load = ((GcEventCmsFinalMarking)event).getSystemLoadAverage();
			} else if (event instanceof GcEventCmsInitialMarking) {
				load = ((GcEventCmsInitialMarking)event).getSystemLoadAverage();
			} else if (event instanceof GcEventG1Cleanup) {
				load = ((GcEventG1Cleanup)event).getSystemLoadAverage();
			} else if (event instanceof GcEventG1FinalMarking) {
				load = ((GcEventG1FinalMarking)event).getSystemLoadAverage();
			} else if (event instanceof GcEventG1InitialMarking) {
				load = ((GcEventG1InitialMarking)event).getSystemLoadAverage();
			}

			if (load != null) {
				// Only the first element of the load array is used. The samples of one GC are
				// averaged, so each GC adds one sample to loadTotal. maxLoad starts at 0 and
				// stays 0 if no load is found.
				gcLoadTotal += load[0];
				gcLoadCount++;
				maxLoad = Math.max(load[0], maxLoad);
			}
		}
		if (gcLoadCount > 0) {
			loadTotal += gcLoadTotal / gcLoadCount;
		}
	}
	
	@Override
	public String getReportTitle() {
		return I18n._t(TextType.XTIT, "Excessive Swapping");
	}

	@Override
	public GcReportNode getReport() {
		ArrayList<GcReportNode> lines = new ArrayList<GcReportNode>();

		int overLimit = fullGcsOverLimit + partialGcsOverLimit;
		
		// The zero guards turn an empty category into 0% instead of NaN. Example: 3 of 12 full GCs
		// over limit gives 25%.
		double percentageFull = gcCountFull == 0 ? 0 : (100.0 * fullGcsOverLimit / gcCountFull);
		double percentagePartial = gcCountPartial == 0 ? 0 : (100.0 * partialGcsOverLimit / gcCountPartial);
		
		double percentagePageFaults = overLimit == 0 ? 0 : (100.0 * withPageFaultsCount / overLimit);
		
		//basic info
		/* {0} = the suspicious number of GCs */
		lines.add(new ComposedText(I18n._n("The elapsed time of {0} GC was much longer than expected.\n"+
										"This may be caused by swapping or high system load.",
										"The elapsed time of {0} GCs was much longer than expected.\n"+
										"This may be caused by swapping or high system load.",
										overLimit),
										GcReportNode.getNumber(overLimit, getSeverity() == Severity.RED)));
		//basic ratios
		/* {0} = the suspicious percentage */
		lines.add(new ComposedText(I18n.___2("{0} of the inspected long running full GCs were affected."),
													GcReportNode.getPercentage(percentageFull, false)));
		/* {0} = the suspicious percentage */
		lines.add(new ComposedText(I18n.___2("{0} of the inspected long running partial GCs were affected."),
													GcReportNode.getPercentage(percentagePartial, false)));
		
		// An empty Text acts as a blank separator line in the paragraph.
		lines.add(new Text(""));
		
		// page faults per GC
		/* {0} = the number of GCs with page faults */
		/* {1} = the percentage of GCs with page faults */
		/* {2} = the number of suspicious GCs */
		lines.add(new ComposedText(I18n.___2("Page faults were triggered in {0} ({1}) of these {2} GCs."),
								GcReportNode.getNumber(withPageFaultsCount, false),
								GcReportNode.getPercentage(percentagePageFaults, false),
								GcReportNode.getNumber(overLimit, false)));
		
		// Averages are taken over GCs that reported page faults. When major and minor totals are
		// both 0, the combined total is used instead.
		if (majorPageFaultsTotal + minorPageFaultsTotal > 0) {
			
			// major and minor page faults per GC
			
			double majorAvg = (double)majorPageFaultsTotal / withPageFaultsCount;
			double minorAvg = (double)minorPageFaultsTotal / withPageFaultsCount;
			
			lines.add(new ComposedText(I18n.___2("On average, there were {0} major and {1} minor page faults."),
										GcReportNode.getValueText(DataFormatter.getNumberText(majorAvg, 0), false),
										GcReportNode.getValueText(DataFormatter.getNumberText(minorAvg, 0), false)));
			
		} else if (pageFaultsTotal > 0) {
					
			// page faults per GC
	
			double faultAvg = (double)pageFaultsTotal / withPageFaultsCount;
			
			lines.add(new ComposedText(I18n.___2("On average, there were {0} page faults."),
															GcReportNode.getValueText(DataFormatter.getNumberText(faultAvg, 1), false)));
		}
		
		// system loads avg and max for these GCs
		
		double loadAvg = loadTotal / overLimit;
		
		// loadAvg comes from double division, so overLimit 0 gives NaN, not an exception.
		lines.add(new ComposedText(I18n.___2("During these GCs the average system load was {0}, maximum was {1}."),
												GcReportNode.getValueText(DataFormatter.getNumberText(loadAvg, 1), false),
												GcReportNode.getValueText(DataFormatter.getNumberText(maxLoad, 1), false)));
		
		lines.add(new Text(""));

		/* {0} = GC Statistic */
		lines.add(new ComposedText(
								I18n._t(TextType.YMSG, "See the filtered {0} statistic for a list of suspicious GCs."),
								new Link(
										"gc_report_gc_statistic",
										GcReportNode.getOptionString(gcsOverLimitIds),
										new Text(
												"Garbage Collections"))));
		
		// explanation
		
		lines.add(new Text(""));
		/* {0} = High GC overhead threshold for Partial GCs */
		/* {1} = High GC overhead threshold for Full GCs */
		lines.add(new MultiChildNode(
									new FormattedText(
											I18n.___2("Explanation: "),
											true, true, -1, 8421504),
									new FormattedText(
											I18n._t(TextType.YMSG,
													"The expected elapsed time of a GC is the (user mode) CPU time reported for this GC divided by the number of GC threads.\n"+
													"GCs are reported when their elapsed time is longer than {0} times the expected time (or {1} times for full GCs).\n"+
													"This suggests that the operating system was busy in kernel mode, e.g. handling page faults.", 
													PARTIAL_GC_SYSTEM_OVERHEAD_THRESHOLD, FULL_GC_SYSTEM_OVERHEAD_THRESHOLD),
											false, true, -1, 8421504)));

		return new GcReportNode.Paragraph(lines.toArray(new GcReportNode[lines.size()]));
	}	
	
	@Override
	public Severity getSeverity() {

		int overLimit = fullGcsOverLimit + partialGcsOverLimit;
		// safety check
		if (gcCountInspected == 0 || overLimit == 0) {
			return Severity.NOTHING;
		}
		
		// A handful of "suspicious" GCs can be expected; only warn if they
		// make up more than half of the inspected GCs.
		
		if (overLimit < 5) {
			// With fewer than 5 over limit, RED is never returned. YELLOW needs over-limit GCs to
			// be more than half of those inspected. Example: 3 over limit of 5 gives 5 < 6, so
			// YELLOW; of 6 it gives GREEN.
			return gcCountInspected < overLimit * 2 ? Severity.YELLOW : Severity.GREEN;
		}
		
		double percentage = gcCountInspected == 0 ? 0 : (100.0 * (fullGcsOverLimit + partialGcsOverLimit) / gcCountInspected);
		
		// Example: 10 over limit of 40 is 25%, so RED. 5 of 40 is 12.5%, so YELLOW. Exactly 10% is
		// GREEN.
		return percentage > RED_PERCENTAGE ? Severity.RED : percentage > YELLOW_PERCENTAGE ? Severity.YELLOW : Severity.GREEN;
	}
}
