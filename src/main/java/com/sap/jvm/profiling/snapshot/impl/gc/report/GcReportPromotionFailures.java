/*
 * Counts GCs whose events include a young-generation promotion failure and keeps the longest
 * duration among them, then turns these totals into a report section and a severity. Every
 * statistic passed to handle counts toward the total, whatever its kind.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;

import java.util.ArrayList;

/**
 * Summary for promotion failures in minor GCs
 */
public class GcReportPromotionFailures implements GcReportBuilder {
  /** Threshold for yellow highlighting: 1 GC with promotion failure */
  public static final int YELLOW_GCS_THRESHOLD = 0;
  /** Threshold for red highlighting: 2 GCs with promotion failure */
  public static final int RED_GCS_THRESHOLD = 1;
  
  private int gcCount = 0;
  private int gcsWithPromotionFailure = 0;
  /**
   * Largest duration of a GC with a promotion failure; it stays 0 while none has occurred.
   */
  private long maxPause = 0;
  
  public GcReportPromotionFailures() {
  }

  
  @Override
  public void handle(GcStatistic statistic) {
    gcCount++;
    // The break counts a GC once even if it holds several promotion-failure events.
    for (GcEventBase event : statistic.getEvents()) {
      if (event instanceof GcEventYoungGenPromotionFailure) {
        gcsWithPromotionFailure++;
        maxPause = Math.max(maxPause, statistic.getDuration());
        break;
      }
    }
  }


  @Override
  public String getReportTitle() {
    return I18n._ts(I18n.TextType.XTIT, "Promotion Failures");
  }


  @Override
  public GcReportNode getReport() {
    ArrayList<GcReportNode> lines = new ArrayList<>();
    
    lines.add(new GcReportNode.ComposedText(I18n._s("There were promotion failures in {0} of {1} GCs."),
                                            GcReportNode.getNumber(gcsWithPromotionFailure, gcsWithPromotionFailure > 1),
                                            GcReportNode.getNumber(gcCount, false)));
    // These lines appear whenever any GC was handled, even with no failures, in which case the
    // maximum pause reads as 0.
    if (gcCount > 0) {
      lines.add(new GcReportNode.ComposedText(I18n._s("The maximum pause time of GCs with promotion failures was {0}."),
                      GcReportNode.getDuration(maxPause, false)));
      lines.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG, "See the filtered {0} statistic for the list of GCs with promotion failures."),
                      new GcReportNode.Link("gc_report_gc_statistic_promotion_failures",
                                            null,
                                            new GcReportNode.Text("Garbage Collections"))));
    }

    return new GcReportNode.Paragraph(lines.toArray(new GcReportNode[lines.size()]));
  }


  @Override
  public Severity getSeverity() {
    // One GC with a failure gives YELLOW, two or more give RED, none gives NOTHING; there is no
    // GREEN result.
    return gcsWithPromotionFailure > RED_GCS_THRESHOLD ? Severity.RED :
           gcsWithPromotionFailure > YELLOW_GCS_THRESHOLD ? Severity.YELLOW : Severity.NOTHING;
  }
}
