/*
 * Tracks the highest 5- and 15-minute system load averages carried by GC events and reports them
 * with a severity. handle checks each event of a statistic against six event classes that expose a
 * load-average array and folds its values into running maxima. getSeverity compares these maxima
 * with separate thresholds per window, and both getReportTitle and getReport derive their wording
 * from the same maxima.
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

import java.util.ArrayList;

/**
 * Information about system load (from OS point of view)
 */
public class GcReportSystemOverload implements GcReportBuilder {
  /** 5 min load: 30% over normal = overload for a short while */
  private static final double YELLOW_THRESHOLD_5 = 1.3;
  /** 5 min load: 50% over normal = heavy overload for a short while */
  private static final double RED_THRESHOLD_5 = 1.5;
  /** 15 min load: 10% below normal */
  private static final double YELLOW_THRESHOLD_15 = 0.9;
  /** 15 min load: 5% below normal */
  private static final double RED_THRESHOLD_15 = 0.95;
  
  /**
   * -1 means no load value has been seen yet; getSeverity uses it to return NOTHING.
   */
  private double maxLoad5min = -1;
  private double maxLoad15min = -1;
  
  public GcReportSystemOverload() {
  }

  
  @Override
  public void handle(GcStatistic statistic) {
    for (GcEventBase event : statistic.getEvents()) {
      // Events of any other class leave load null and are skipped.
      double[] load = null;
      if (event instanceof GcEventGenerational) 
        load = ((GcEventGenerational)event).getSystemLoadAverage();
      else if (event instanceof GcEventCmsFinalMarking)
        load = ((GcEventCmsFinalMarking)event).getSystemLoadAverage();
      else if (event instanceof GcEventCmsInitialMarking)
        load = ((GcEventCmsInitialMarking)event).getSystemLoadAverage();
      else if (event instanceof GcEventG1Cleanup)
        load = ((GcEventG1Cleanup)event).getSystemLoadAverage();
      else if (event instanceof GcEventG1FinalMarking)
        load = ((GcEventG1FinalMarking)event).getSystemLoadAverage();
      else if (event instanceof GcEventG1InitialMarking)
        load = ((GcEventG1InitialMarking)event).getSystemLoadAverage();
      
      if (load != null) {
        // Index 1 feeds the 5-minute maximum and index 2 the 15-minute one; index 0 is not read,
        // so the array needs at least three entries.
        maxLoad5min = Math.max(load[1], maxLoad5min);
        maxLoad15min = Math.max(load[2], maxLoad15min);
      }
    }
  }


  @Override
  public String getReportTitle() {
    // The title switches to the overload wording only for RED or YELLOW severity.
    Severity severity = getSeverity();
    if (severity == Severity.RED || severity == Severity.YELLOW)
      return I18n._ts(I18n.TextType.XTIT, "System Overload");
    else
      return I18n._ts(I18n.TextType.XTIT, "System Load");
  }


  @Override
  public GcReportNode getReport() {
    ArrayList<GcReportNode> lines = new ArrayList<>();
    
    // The 15-minute check wins, so at most one of the two sentences appears.
    if (maxLoad15min > YELLOW_THRESHOLD_15)
      lines.add(new GcReportNode.Text(I18n._ts(I18n.TextType.YMSG, "The system was under heavy load for a long time.")));
    else if (maxLoad5min > YELLOW_THRESHOLD_5)
      lines.add(new GcReportNode.Text(I18n._ts(I18n.TextType.YMSG, "The system was under heavy load for a short time.")));
    
    // Values are highlighted only above the red thresholds, not the yellow ones.
    lines.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG, "The highest average load over a time of 15 minutes was {0}."),
                                            GcReportNode.getValueText(DataFormatter.getNumberText(maxLoad15min, 2), maxLoad15min > RED_THRESHOLD_15)));
    lines.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG, "The highest average load over a time of 5 minutes was {0}."),
                                            GcReportNode.getValueText(DataFormatter.getNumberText(maxLoad5min, 2), maxLoad5min > RED_THRESHOLD_5)));
    
    lines.add(new GcReportNode.FormattedText(I18n._ts(I18n.TextType.YMSG, 
                                                      "The load average is normalized, a value of 1 means that all CPU cores are fully utilized."),
                                             false, true,
                                             -1, 0x808080));
    lines.add(new GcReportNode.Text(""));
    lines.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG, "See the Time Series ({0}) for more detailed load information."),
                                            new GcReportNode.Link("gc_report_system_load_timeseries",
                                                                  null,
                                                                  new GcReportNode.Text("System Load Average"))));
    
    return new GcReportNode.Paragraph(lines.toArray(new GcReportNode[lines.size()]));
  }


  @Override
  public Severity getSeverity() {
    // Only the 5-minute value is checked for the sentinel, since both maxima are set together. The
    // 15-minute thresholds are lower than the 5-minute ones; e.g. 5-minute 1.4 and 15-minute 0.8
    // pass neither red test (1.4 ≤ 1.5, 0.8 ≤ 0.95) but pass the 5-minute yellow test (1.4 > 1.3),
    // giving YELLOW.
    if (maxLoad5min < 0)
      return Severity.NOTHING;
    else if (maxLoad15min > RED_THRESHOLD_15 || maxLoad5min > RED_THRESHOLD_5)
      return Severity.RED;
    else if (maxLoad15min > YELLOW_THRESHOLD_15 || maxLoad5min > YELLOW_THRESHOLD_5)
      return Severity.YELLOW;
    else
      return Severity.GREEN;
  }
}
