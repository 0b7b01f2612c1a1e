package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

/**
 * <p>
 * This class contributes a description of the Application vs. Gc Time ratio to
 * the GC-report.
 * </p>
 */
public class GcReportApplicationToGcRatioBuilder 
  implements GcReportBuilder {

  /** gc time percentage threshold for RED */
  public static final double RED_PERCENTAGE_THRESHOLD = 40.0;
  
  /** gc time percentage threshold for YELLOW */
  public static final double YELLOW_PERCENTAGE_THRESHOLD = 20.0;
  
  // m------------------------------------------------------------------------
  
  /** overall elapsed time */
  private long elapsedTime = 0;
  
  /** overall GC time */
  private long gcTime = 0;
  
  /** the percentage of GC time relative to the overall elapsed time */
  private double percentage;
  
  // m------------------------------------------------------------------------
  
  /**
   * Constructor.
   */
  public GcReportApplicationToGcRatioBuilder(GcSnapshot gcSnapshot) {
    // Elapsed time is in milliseconds. It is -1 when no end timestamp was recorded.
    elapsedTime = gcSnapshot.getEndCollectionTimeStamp() > 0 ? 
        gcSnapshot.getEndCollectionTimeStamp() - gcSnapshot.getStartCollectionTimeStamp() : -1;
    gcTime = gcSnapshot.getDurationTotal();
    // gcTime is in microseconds, so dividing by elapsed*10 gives a percentage. Example: 2,000,000
    // µs over 10,000 ms gives 2e6 / 1e5 = 20 %. Without a valid elapsed time, any GC time counts
    // as 100 % and none as 0 %.
    percentage = elapsedTime > 0 ? 
        (double) gcTime / (elapsedTime * 10)    : gcTime > 0 ? 100 : 0;
  }
  
  // m------------------------------------------------------------------------
  
  @Override
  public String getReportTitle() {
    return I18n._ts(I18n.TextType.XTIT, "Application vs. GC Time Ratio");
  }

  // m------------------------------------------------------------------------

  public void handle(GcStatistic gcEventIterator) {
    // there is nothing to do
  }

  // m------------------------------------------------------------------------

  public GcReportNode getReport() {
    GcReportNode gcTimeNode = GcReportNode.getDuration(
        gcTime, false);
    GcReportNode percentNode = GcReportNode.getPercentage(
        percentage, percentage > RED_PERCENTAGE_THRESHOLD);
    // Converts milliseconds to microseconds to match gcTime. A missing elapsed time shows as
    // -1000.
    GcReportNode elapsedTimeNode = GcReportNode.getDuration(
        elapsedTime * 1000, false);
    
    GcReportNode.ComposedText comp = new GcReportNode.ComposedText(
        I18n._ts(I18n.TextType.YMSG, 
            "In total, {0} ({1} of the overall elapsed time of {2}) were " +
            "spent in the Garbage Collection."), 
        gcTimeNode, percentNode, elapsedTimeNode);
    return new GcReportNode.Paragraph(comp);
  }

  // m------------------------------------------------------------------------
  
  public Severity getSeverity() {
    // No GC time means no rating, whatever the percentage is.
    if (gcTime == 0) {
      return Severity.NOTHING;
    }
    // The comparisons are strict, so exactly 40 % is YELLOW and exactly 20 % is GREEN.
    return percentage > RED_PERCENTAGE_THRESHOLD ? Severity.RED  :
           percentage > YELLOW_PERCENTAGE_THRESHOLD ? Severity.YELLOW : 
             Severity.GREEN;
  }
}
