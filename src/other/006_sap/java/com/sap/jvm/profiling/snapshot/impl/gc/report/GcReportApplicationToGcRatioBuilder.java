/*
 * Reports the share of the snapshot's elapsed time that was spent in garbage collection and rates
 * it red, yellow or green. Every value comes from the snapshot in the constructor, so handle
 * ignores the per-GC statistics, and getReport and getSeverity only read the stored totals.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.ComposedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

public class GcReportApplicationToGcRatioBuilder implements GcReportBuilder {

	public static final double RED_PERCENTAGE_THRESHOLD = 40;
	public static final double YELLOW_PERCENTAGE_THRESHOLD = 20;

	private long elapsedTime = 0; // in ms
	private long gcTime = 0; // in us
	private double percentage;

	public GcReportApplicationToGcRatioBuilder(GcSnapshot snapshot) {
		// A non-positive end timestamp stores -1 as a marker that the elapsed time is unknown.
		this.elapsedTime = snapshot.getEndCollectionTimeStamp() > 0 ? (snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp()) : -1;
		this.gcTime = snapshot.getDurationTotal();
		// Microseconds over milliseconds times 10 gives a percentage, e.g. 2,000,000 us of GC in
		// 10,000 ms is 2e6 / 1e5 = 20. With unknown elapsed time any GC time counts as 100 and
		// none as 0.
		this.percentage = (elapsedTime > 0) ? (gcTime / (elapsedTime * 10.0)) : gcTime > 0 ? 100.0 : 0;
	}

	@Override
	public String getReportTitle() {
		return I18n._t(I18n.TextType.XTIT, "Application vs. GC Time Ratio");
	}

	@Override
	public void handle(GcStatistic statistic) {
		// nothing to do here
	}

	@Override
	public GcReportNode getReport() {
		GcReportNode duration = GcReportNode.getDuration(gcTime, false);
		GcReportNode percent = GcReportNode.getPercentage(percentage, percentage > RED_PERCENTAGE_THRESHOLD);
		// Elapsed time is in milliseconds, so it is multiplied by 1000 to match the microsecond
		// unit passed for gcTime.
		GcReportNode elapsed = GcReportNode.getDuration(elapsedTime * 1000, false);
		ComposedText composed = new ComposedText(
				I18n._t(I18n.TextType.YMSG, "In total, {0} ({1} of the overall elapsed time of {2}) were spent in the Garbage Collection."), duration,
				percent, elapsed);
		return new Paragraph(composed);
	}

	@Override
	public Severity getSeverity() {
		// No GC time at all means there is nothing to rate. Otherwise above 40 is red, above 20
		// yellow and the rest green, so exactly 40 is still yellow.
		if (gcTime == 0) {
			return Severity.NOTHING;
		} else {
			return percentage > RED_PERCENTAGE_THRESHOLD ? Severity.RED
					: percentage > YELLOW_PERCENTAGE_THRESHOLD ? Severity.YELLOW : Severity.GREEN;
		}
	}
}
