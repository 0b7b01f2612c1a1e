/*
 * Counts every handled GC and the GCs whose events include at least one young-generation promotion
 * failure, keeping the longest duration among the latter. getReport states both counts and the
 * maximum pause, and getSeverity rates how many GCs had a failure.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Link;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;

import java.util.ArrayList;

public class GcReportPromotionFailures implements GcReportBuilder {

	/** above this number of GCs with promotion failures, the report is red */
	public static final int RED_GCS_THRESHOLD = 1;
	/**
	 * Together with the red threshold: 0 GCs with failures → NOTHING, 1 → YELLOW, 2 or more → RED.
	 */
	public static final int YELLOW_GCS_THRESHOLD = 0;
		
	private int gcCount = 0;
	private int gcsWithPromotionFailure = 0;
	/**
	 * Longest duration of a whole GC that had a promotion failure, not the duration of the failure
	 * event itself.
	 */
	private long maxPause = 0;

	
	public GcReportPromotionFailures() {		
	}

	public void handle(GcStatistic statistic) {
		gcCount++;
		for (GcEventBase event : statistic.getEvents()) {
			if (event instanceof GcEventYoungGenPromotionFailure) {
				gcsWithPromotionFailure++;
				maxPause = Math.max(maxPause, statistic.getDuration());
				// Stopping at the first matching event keeps a GC with several failure events from
				// being counted more than once.
				break;
			}
		}
	}

	public String getReportTitle() {
		return I18n._t(I18n.TextType.XTIT, "Promotion Failures");
	}

	public GcReportNode getReport() {
		ArrayList<GcReportNode> lines = new ArrayList<GcReportNode>();
		
		lines.add(new GcReportNode.ComposedText(
				I18n.___2("There were promotion failures in {0} of {1} GCs."),
				GcReportNode.getNumber(gcsWithPromotionFailure, gcsWithPromotionFailure > 1),
				GcReportNode.getNumber(gcCount, false)				
				));
		
		// The guard checks gcCount rather than the failure count, so with GCs but no failures the
		// pause line still appears, showing 0.
		if (gcCount > 0) {
			lines.add(new GcReportNode.ComposedText(
					I18n.___2("The maximum pause time of GCs with promotion failures was {0}."),
					GcReportNode.getDuration(maxPause, false)
					));
						
			lines.add(new GcReportNode.ComposedText(
					I18n._t(I18n.TextType.YMSG, "See the filtered {0} statistic for the list of GCs with promotion failures."),
					new Link("gc_report_gc_statistic_promotion_failures", null, new Text("Garbage Collections"))));
		}
		
		return new Paragraph(lines.toArray(new GcReportNode[lines.size()]));
	}

	public Severity getSeverity() {
		return
				gcsWithPromotionFailure > RED_GCS_THRESHOLD ?
				GcReportBuilder.Severity.RED :
					gcsWithPromotionFailure > YELLOW_GCS_THRESHOLD ?
							GcReportBuilder.Severity.YELLOW : GcReportBuilder.Severity.NOTHING;
	}

}
