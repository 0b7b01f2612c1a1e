/*
 * Counts non-concurrent GCs whose duration exceeds a red or yellow threshold and reports them
 * against the snapshot's total GC count. handle skips the concurrent phases of CMS and G1 and puts
 * each remaining GC into at most one bucket, red taking precedence. getReport states only the red
 * bucket when it is non-empty, otherwise the yellow one.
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
 * GC report section about long running GCs
 */
public class GcReportLongRunningGcs implements GcReportBuilder {
  /** Duration threshold for yellow highlighting */
  public static final long YELLOW_DURATION_THRESHOLD = 30_000_000L;
  /** Duration threshold for red highlighting */
  public static final long RED_DURATION_THRESHOLD = 60_000_000L;
  
  /**
   * Supplies the full and young GC totals used as the denominator of the percentage.
   */
  private GcSnapshotProperties snpProperties;
  // number of GCs longer than the red threshold
  private int redGCs = 0;
  // number of GCs longer than the yellow but not the red threshold
  private int yellowGCs = 0;
  
  public GcReportLongRunningGcs(GcSnapshot snapshot) {
    this.snpProperties = snapshot.getProperties();
  }
  
  
  /**
   * The casts run only after the GC type check passes, thanks to short-circuit evaluation.
   */
  @Override
  public void handle(GcStatistic statistic) {
    // ignore concurrent GCs
    boolean isConcurrent = (statistic.getGcType() == GcType.CONC_MARK_SWEEP_GC &&
                            ((GcStatisticConcMarkSweepGc)statistic).isConcurrent()) ||
                           (statistic.getGcType() == GcType.GARBAGE_FIRST_GC &&
                            ((GcStatisticG1Gc)statistic).isConcurrent());
    if (!isConcurrent) {
      long duration = statistic.getDuration();
      // Durations are compared in the units getDuration returns; one equal to a threshold does not
      // exceed it.
      if (duration > RED_DURATION_THRESHOLD)
        ++redGCs;
      else if (duration > YELLOW_DURATION_THRESHOLD)
        ++yellowGCs;
    }
  }


  @Override
  public String getReportTitle() {
    return I18n._ts(I18n.TextType.XTIT, "Suspiciously Long Running GCs");
  }


  @Override
  public GcReportNode getReport() {
    ArrayList<GcReportNode> lines = new ArrayList<>();
    
    // Yellow GCs are omitted from the text whenever any red GC exists; e.g. 2 red, 5 yellow and 40
    // GCs in total give "2 GCs (5%) were running longer than" the red threshold.
    boolean red = redGCs > 0;
    long total = snpProperties.getNrOfGcsFull() + snpProperties.getNrOfGcsYoung();
    int count = red ? redGCs : yellowGCs;
    double percentage = 100.0 * count / total; 
    
    GcReportNode threshold = GcReportNode.getDuration(red ? RED_DURATION_THRESHOLD : YELLOW_DURATION_THRESHOLD, false);
    GcReportNode number = GcReportNode.getNumber(red ? redGCs : yellowGCs, red);
    GcReportNode percent = GcReportNode.getPercentage(percentage, false);
    
    lines.add(new GcReportNode.ComposedText(I18n._ssn("{0} GC ({1}) was running longer than {2}.", 
                                                      "{0} GCs ({1}) were running longer than {2}.", 
                                                      count), 
                                            number, percent, threshold));

    lines.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG, "See the {0} statistic for a list of GCs sorted by duration."),
                                            new GcReportNode.Link("gc_report_gc_statistic",
                                                                  null, 
                                                                  new GcReportNode.Text("Garbage Collections"))));

    return new GcReportNode.Paragraph(lines.toArray(new GcReportNode[lines.size()]));
  }


  @Override
  public GcReportBuilder.Severity getSeverity() {
    // Without any long GC the result is NOTHING, never GREEN.
    if (redGCs > 0)
      return Severity.RED;
    else if (yellowGCs > 0)
      return Severity.YELLOW;
    else
      return Severity.NOTHING;
  }
}
