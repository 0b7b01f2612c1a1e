package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventCmsAborted;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkingAborted;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;

/**
 * <p>
 * This class contributes a description of concurrent mode failures to the
 * GC report.
 * </p>
 */
public class GcReportConcurrentModeFailures 
  implements GcReportBuilder {

  /** concurrent mode failures in more than one GC lead to error */
  public static final int RED_GCS_THRESHOLD = 1;
  
  /** concurrent mode failures (in one GC) lead to warning */
  public static final int YELLOW_GCS_THRESHOLD = 0; // at least one
  
  // m------------------------------------------------------------------------
  
  /** overall concurrent mode failure count */
  private int concurrentModeFailures = 0;
  
  /** number of gcs with at least one concurrent mode failure */
  private int gcsWithConcModeFailure = 0;
  
  // m------------------------------------------------------------------------
  
  /**
   * This method takes all statistics and processes the information.
   */
  public void handle(GcStatistic gcEventIterator) {
    // CMS aborts and G1 marking aborts both count as failures. A GC with several of them adds to
    // the failure count each time but counts once as a failing GC.
    boolean isConcModeFailure = false;
    
    for (GcEventBase gcEvent : gcEventIterator.getEvents()) {
      if (gcEvent instanceof GcEventCmsAborted) {
        concurrentModeFailures++;
        isConcModeFailure = true;
      }
      if (gcEvent instanceof GcEventG1MarkingAborted) {
        concurrentModeFailures++;
        isConcModeFailure = true;
      }
    }
    if (isConcModeFailure) {
      gcsWithConcModeFailure++;
    }
  }  
  
  // m------------------------------------------------------------------------
  
  /** returns the name of this report */
  public String getReportTitle() {
    return I18n._ts(I18n.TextType.XTIT, "Concurrent Mode Failures");
  }

  // m------------------------------------------------------------------------
  
  /**
   * Returns the number of concurrent mode failures together with a short
   * explanation of what a concurrent mode failure is.
   */
  public GcReportNode getReport() {
    // The singular or plural text is chosen by the failure count.
    GcReportNode numberNode = new GcReportNode.ComposedText(
        I18n._ssn("There was {0} concurrent mode failure in this snapshot.",
            "There were {0} concurrent mode failures in this snapshot.",
            concurrentModeFailures),
        GcReportNode.getNumber(concurrentModeFailures, gcsWithConcModeFailure > 1));
    
    GcReportNode.Text descrText = new GcReportNode.Text(I18n._s(
        "A concurrent mode failure is a concurrent GC that was aborted in " + 
        "favor of a stop-the-world GC."));
    
    return new GcReportNode.Paragraph(numberNode, descrText);
  }

  // m------------------------------------------------------------------------
  
  /** returns the error severity */
  public Severity getSeverity() {
    // Rates by failing GCs, not by failures. None gives NOTHING, exactly one gives YELLOW even
    // with several failures in it, and two or more give RED.
    return gcsWithConcModeFailure > RED_GCS_THRESHOLD ? Severity.RED :
      gcsWithConcModeFailure > YELLOW_GCS_THRESHOLD ? Severity.YELLOW :
      Severity.NOTHING;
  }
}
