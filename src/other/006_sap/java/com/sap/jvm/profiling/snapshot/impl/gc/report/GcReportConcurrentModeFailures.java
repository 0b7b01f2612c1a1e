/*
 * Counts concurrent mode failures, that is CMS or G1 marking abort events, across all GC
 * statistics passed to handle. It keeps both the number of abort events and the number of
 * statistics holding at least one. The report shows the event count, while the severity and the
 * highlighting depend on the statistic count.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventCmsAborted;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkingAborted;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.ComposedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;

/**
 * Reports concurrent mode failures, i.e. concurrent GCs (CMS or G1 marking) that were aborted in favor of a
 * stop-the-world GC.
 */
public class GcReportConcurrentModeFailures implements GcReportBuilder {

	/**
	 * Severity compares against these with "greater than", so one affected GC is yellow and two or
	 * more are red.
	 */
	public static final int RED_GCS_THRESHOLD = 1;
	public static final int YELLOW_GCS_THRESHOLD = 0;

	// Counts of concurrent mode failures
	private int concurrentModeFailures = 0;
	/**
	 * Counts statistics, not events, so a GC holding several abort events adds only one here.
	 */
	private int gcsWithConcModeFailure = 0;

	@Override
	public void handle(GcStatistic statistic) {
		boolean foundConcModeFailure = false;
		// Both abort types are counted the same way. Each matching event raises the event count.
		for (GcEventBase event : statistic.getEvents()) {
			if (event instanceof GcEventCmsAborted) {
				concurrentModeFailures++;
				foundConcModeFailure = true;
			}
			if (event instanceof GcEventG1MarkingAborted) {
				concurrentModeFailures++;
				foundConcModeFailure = true;
			}
		}

		if (foundConcModeFailure) {
			gcsWithConcModeFailure++;
		}
	}

	@Override
	public String getReportTitle() {
		return I18n._t(I18n.TextType.XTIT, "Concurrent Mode Failures");
	}

	@Override
	public GcReportNode getReport() {
		// The singular or plural message is picked by the event count. The number is highlighted
		// only when the red condition on affected GCs holds.
		GcReportNode failures = new ComposedText(I18n._n("There was {0} concurrent mode failure in this snapshot.",
				"There were {0} concurrent mode failures in this snapshot.", concurrentModeFailures), GcReportNode.getNumber(
				concurrentModeFailures, gcsWithConcModeFailure > 1));

		Text descrText = new Text(
				I18n.___2("A concurrent mode failure is a concurrent GC that was aborted in favor of a stop-the-world GC."));

		return new Paragraph(failures, descrText);
	}

	@Override
	public Severity getSeverity() {
		// With no affected GC the result is NOTHING rather than green.
		return gcsWithConcModeFailure > RED_GCS_THRESHOLD ? Severity.RED
				: gcsWithConcModeFailure > YELLOW_GCS_THRESHOLD ? Severity.YELLOW : Severity.NOTHING;
	}
}
