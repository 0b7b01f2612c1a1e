/*
 * Records the highest 5-minute and 15-minute system load averages carried by the events of the
 * handled GCs, and rates them against two pairs of thresholds. handle scans every event of each
 * statistic and updates the two maxima. getSeverity, getReportTitle and getReport then read them,
 * and the title itself depends on the severity.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1Cleanup;
import com.sap.jvm.profiling.memory.event.GcEventG1FinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1InitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;

import java.util.ArrayList;

public class GcReportSystemOverload implements GcReportBuilder {

	/**
	 * Pairs of limits for the 5- and 15-minute averages; a value above either red limit makes the
	 * report red, and a value above either yellow limit makes it yellow.
	 */
	private static final double YELLOW_THRESHOLD_5 = 1.3;
	private static final double YELLOW_THRESHOLD_15 = 0.9;
	private static final double RED_THRESHOLD_5 = 1.5;
	private static final double RED_THRESHOLD_15 = 0.95;

	/**
	 * -1 marks "no load seen yet"; getSeverity uses a negative 5-minute maximum to report NOTHING.
	 */
	private double maxLoad5min = -1;
	private double maxLoad15min = -1;

	public GcReportSystemOverload() {		
	}

	public void handle(GcStatistic statistic) {
		for (GcEventBase event : statistic.getEvents()) {
			double[] load = null;  
			// Only these event types supply load averages; events of any other type leave load
			// null and are skipped.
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
				// Index 1 is read as the 5-minute average and index 2 as the 15-minute average, so
				// the array needs at least three entries; index 0 is not used here.
				maxLoad5min = Math.max(load[1], maxLoad5min);
				maxLoad15min = Math.max(load[2], maxLoad15min);
			}
		}
	}

	public String getReportTitle() {
		Severity severity = getSeverity();
		// The title is worked out again on each call from the current maxima, so it must be read
		// after all statistics have been handled.
		if (severity == Severity.RED || severity == Severity.YELLOW) {
			return I18n._t(I18n.TextType.XTIT, "System Overload");
		} else {
			return I18n._t(I18n.TextType.XTIT, "System Load");
		}
	}

	public GcReportNode getReport() {
		ArrayList<GcReportNode> lines = new ArrayList<GcReportNode>();

		// The 15-minute check comes first, so a long-lasting load wins: max15 0.92 with max5 1.6
		// gives the "long time" sentence only.
		if (maxLoad15min > YELLOW_THRESHOLD_15) {
			lines.add(new GcReportNode.Text(I18n._t(I18n.TextType.YMSG, "The system was under heavy load for a long time.")));
		} else if (maxLoad5min > YELLOW_THRESHOLD_5) {
			lines.add(new GcReportNode.Text(I18n._t(I18n.TextType.YMSG, "The system was under heavy load for a short time.")));
		}

		lines.add(new GcReportNode.ComposedText(
				I18n._t(I18n.TextType.YMSG, "The highest average load over a time of 15 minutes was {0}."),
				GcReportNode.getValueText(DataFormatter.getNumberText(maxLoad15min, 2), maxLoad15min > RED_THRESHOLD_15)));

		lines.add(new GcReportNode.ComposedText(
				I18n._t(I18n.TextType.YMSG, "The highest average load over a time of 5 minutes was {0}."),
				GcReportNode.getValueText(DataFormatter.getNumberText(maxLoad5min, 2), maxLoad5min > RED_THRESHOLD_5)));

		lines.add(new GcReportNode.FormattedText(
				I18n._t(I18n.TextType.YMSG, "The load average is normalized, a value of 1 means that all CPU cores are fully utilized."),
				false, true, -1, 0x808080));
		// An empty text acts as a spacer before the link line.
		lines.add(new GcReportNode.Text(""));

		lines.add(new GcReportNode.ComposedText(
				I18n._t(I18n.TextType.YMSG, "See the Time Series ({0}) for more detailed load information."),
				new GcReportNode.Link("gc_report_system_load_timeseries", null, new GcReportNode.Text("System Load Average"))));

		return new Paragraph(lines.toArray(new GcReportNode[lines.size()]));
	}

	public Severity getSeverity() {
		if (maxLoad5min < 0) {
			return GcReportBuilder.Severity.NOTHING;
		} else if (maxLoad15min > RED_THRESHOLD_15 || maxLoad5min > RED_THRESHOLD_5) {
			return GcReportBuilder.Severity.RED;
		} else if (maxLoad15min > YELLOW_THRESHOLD_15 || maxLoad5min > YELLOW_THRESHOLD_5) {
			return GcReportBuilder.Severity.YELLOW;
		} else {			
			return GcReportBuilder.Severity.GREEN;
		}
	}

}
