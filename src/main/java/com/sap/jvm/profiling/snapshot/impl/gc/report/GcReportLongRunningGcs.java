/*
 * Counts non-concurrent GCs whose duration exceeds one of two thresholds, then turns those counts
 * into a severity and a short report paragraph. The constructor keeps the snapshot properties,
 * handle is called once per GC statistic to update the counters, and getReport and getSeverity
 * read the counters afterwards. A GC lands in at most one bucket: red if it is above the red
 * threshold, otherwise yellow if it is above the yellow threshold.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;

import java.util.ArrayList;

/**
 * Only non-concurrent GCs are considered.
 * <ul>
 * <li>Yellow: threshold is {@link #YELLOW_DURATION_THRESHOLD}</li>
 * <li>Red: threshold is {@link #RED_DURATION_THRESHOLD}</li>
 * </ul>
 * 
 */
public class GcReportLongRunningGcs implements GcReportBuilder {

	/** duration above which a GC is marked red */
	public static final long RED_DURATION_THRESHOLD = 60000000;
	/** duration above which a GC is marked yellow (but not red) */
	public static final long YELLOW_DURATION_THRESHOLD = 30000000;

	/**
	 * Disjoint counters: a GC counted as red is never also counted as yellow.
	 */
	private int redGCs = 0;
	private int yellowGCs = 0;
	private GcSnapshotProperties snpProperties;

	public GcReportLongRunningGcs(GcSnapshot snapshot) {
		snpProperties = snapshot.getProperties();
	}

	public void handle(GcStatistic statistic) {
		boolean isConcurrent = false;
		// Only CMS and G1 statistics carry a concurrent flag, so GCs of any other type are always
		// treated as non-concurrent; each cast relies on getGcType matching the statistic's
		// subclass.
		if (statistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
			isConcurrent = ((GcStatisticConcMarkSweepGc)statistic).isConcurrent();
		} else if (statistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
			isConcurrent = ((GcStatisticG1Gc)statistic).isConcurrent();
		}
		if (!isConcurrent) {
			long duration = statistic.getDuration();
			
			// The comparisons are strict, so a duration of exactly 60000000 counts as yellow and
			// one of exactly 30000000 is not counted; 45000000 counts as yellow.
			if (duration > RED_DURATION_THRESHOLD) {
				redGCs++;
			} else if (duration > YELLOW_DURATION_THRESHOLD) {
				yellowGCs++;
			}
		}
	}

	public String getReportTitle() {
		return I18n._t(I18n.TextType.XTIT, "Suspiciously Long Running GCs");
	}

	public GcReportNode getReport() {
		ArrayList<GcReportNode> lines = new ArrayList<GcReportNode>();

		boolean red = redGCs > 0;

		// The denominator is the snapshot's full plus young GC count, not the number of statistics
		// passed to handle.
		long total = snpProperties.getNrOfGcsFull() + snpProperties.getNrOfGcsYoung();

		// If any red GC exists, only the red count and red threshold are reported and yellow GCs
		// go unmentioned; e.g. redGCs 2, yellowGCs 5, total 100 gives count 2 and percentage 2.0.
		int count = red ? redGCs : yellowGCs;
		double percentage = ((double)100 * count) / (double)total;

		GcReportNode threshold = GcReportNode.getDuration(red ? RED_DURATION_THRESHOLD : YELLOW_DURATION_THRESHOLD, false);
		// The red flag is passed only for the count, so only the red case marks the number.
		GcReportNode number = GcReportNode.getNumber(red ? redGCs : yellowGCs, red);
		GcReportNode percent = GcReportNode.getPercentage(percentage, false);

		lines.add(new GcReportNode.ComposedText(
				I18n._n("{0} GC ({1}) was running longer than {2}.", "{0} GCs ({1}) were running longer than {2}.", count),
				number,
				percent,
				threshold
				));

		lines.add(new GcReportNode.ComposedText(
				I18n._t(I18n.TextType.YMSG, "See the {0} statistic for a list of GCs sorted by duration."),
				new GcReportNode.Link("gc_report_gc_statistic", null, new GcReportNode.Text("Garbage Collections"))));

		return new GcReportNode.Paragraph(lines.toArray(new GcReportNode[lines.size()]));
	}

	/**
	 * Red takes precedence over yellow; with no GC above either threshold the result is NOTHING
	 * rather than GREEN.
	 */
	public Severity getSeverity() {
		if (redGCs > 0) {
			return GcReportBuilder.Severity.RED;
		} else if (yellowGCs > 0) {
			return GcReportBuilder.Severity.YELLOW;
		} else {
			return GcReportBuilder.Severity.NOTHING;
		}
	}

}
