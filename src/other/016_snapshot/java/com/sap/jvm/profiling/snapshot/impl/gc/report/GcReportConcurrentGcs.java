/*
 * Gathers figures on concurrent CMS and G1 collections for the GC health report. The constructor
 * takes the elapsed time and the total concurrent pause from the snapshot, handle is then called
 * once per GC statistic and adds up duration, count, gaps and clusters of the concurrent ones, and
 * getReport and getSeverity read those totals. Both give complete results only after every handle
 * call. Durations are kept in microseconds, gaps and elapsed time in milliseconds.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class contributes a section about concurrent garbage collections to the
 * 'GC Health Report'.
 * </p>
 */
public class GcReportConcurrentGcs implements GcReportBuilder {

  /** minimum time in millis between two concurrent gcs */
  public static final long RED_MIN_CONC_DISTANCE = 1000;
  /**
   * Yellow counterpart of the minimum gap: under 10 s gives at least YELLOW, under 1 s gives RED.
   */
  public static final long YELLOW_MIN_CONC_DISTANCE = 10000;

  /** avg time in millis between concurrent gcs */
  public static final long RED_AVG_CONC_DISTANCE = 10000;
  /**
   * Yellow counterpart of the average gap: under 100 s gives at least YELLOW, under 10 s gives
   * RED.
   */
  public static final long YELLOW_AVG_CONC_DISTANCE = 100000;

  /** max distances of concurrent gcs which are counted to a concurrentGcCluster */
  public static final long MAX_DISTANCE_IN_CLUSTERS = 5000;

  /** the percentage of pause time relative to the overall concurrent gc time */
  public static final double RED_PAUSE_PERCENTAGE = 50.0;
  /**
   * A pause share above 40 % and up to 50 % gives YELLOW, above 50 % gives RED.
   */
  public static final double YELLOW_PAUSE_PERCENTAGE = 40.0;

  // m------------------------------------------------------------------------

  /** overall elapsed time */
  private long elapsedTime = 0;

  /** total concurrent gc pause */
  private long concGcTotalPauseMicros = 0;

  /** total number of concurrent gcs */
  private long concGcCount = 0;

  /** total concurrent gc duration */
  private long concGcTotalMicros = 0;

  /** minimum distance between two concurrent gcs */
  private long minMillisBetweenConcGCs = Long.MAX_VALUE;

  /** total time between concurrent gcs */
  private long totalMillisBetweenConcGCs = 0;

  /** number of concurrentGcClusters found */
  private int clusterCount;

  /** number of gcs in a currently found concurrentGcCluster  */
  private int currentClusterSize;

  /** max number of concurrent gcs in a concurrentGcCluster */
  private int largestClusterSize;

  // m------------------------------------------------------------------------

  /** constructor */
  public GcReportConcurrentGcs(GcSnapshot gcSnapshot) {
    // Milliseconds, or -1 when the snapshot has no positive end timestamp; getReport then falls
    // back to a 100 or 0 percentage.
    elapsedTime = gcSnapshot.getEndCollectionTimeStamp() > 0 ?
        gcSnapshot.getEndCollectionTimeStamp() - gcSnapshot.getStartCollectionTimeStamp() : -1;
    
    // Taken from the snapshot, not from handle; it is divided by concGcTotalMicros, so both are
    // used as microseconds.
    concGcTotalPauseMicros = gcSnapshot.getProperties().getDurationConc();
  }

  // m------------------------------------------------------------------------

  /**
   * Handle method of the interface. Computes the total duration of all
   * concurrent gcs, the smallest and total difference between two concurrent
   * gcs. Counts also the number of concurrentGcClusters.
   *
   * @param gcEventIterator receives data from this statistic
   */
  public void handle(GcStatistic gcEventIterator) {
    // The casts run only after the type check matches, thanks to short-circuit evaluation; every
    // other collector type counts as non-concurrent.
    boolean isConcurrent = (gcEventIterator.getGcType() ==
                            GcType.CONC_MARK_SWEEP_GC &&
                             ((GcStatisticConcMarkSweepGc)gcEventIterator).isConcurrent()) ||
                           (gcEventIterator.getGcType() ==
                            GcType.GARBAGE_FIRST_GC &&
                            ((GcStatisticG1Gc)gcEventIterator).isConcurrent());
    if (!isConcurrent) {
      return;
    }

    GcEventBase events[] = gcEventIterator.getEvents();
    // Statistics without events are neither counted nor timed.
    if (events.length == 0) {
      return;
    }

    ++concGcCount;

    long firstTimestamp = events[0].getTimestamp();
    GcEventBase lastEvent = events[events.length - 1];
    long lastTimestamp = lastEvent.getTimestamp();
    // Span from first to last event in millis, scaled to micros, plus the last event's own
    // duration; e.g. events at 100 and 350 ms, the last lasting 2000 µs, add 252,000 µs.
    concGcTotalMicros += (1000 * (lastTimestamp - firstTimestamp));
    if (lastEvent instanceof GcDurationEventBase) {
      GcDurationEventBase duration = (GcDurationEventBase) lastEvent;
      concGcTotalMicros += duration.getDuration();
    }

    long millisSinceLastConcGC = gcEventIterator.getMillisSinceLastConcGC();
    // Gaps of zero or less skip min, total and cluster tracking.
    if (millisSinceLastConcGC > 0) {
      totalMillisBetweenConcGCs += millisSinceLastConcGC;
      if (millisSinceLastConcGC < minMillisBetweenConcGCs) {
        minMillisBetweenConcGCs = millisSinceLastConcGC;
      }
      // currentClusterSize counts consecutive gaps under 5000 ms, so a cluster is counted only on
      // the second such gap in a row; e.g. gaps of 1200, 800, 3000 then 7000 ms give sizes 1, 2
      // (one cluster), 3, then 0, with largestClusterSize 3.
      if (millisSinceLastConcGC < MAX_DISTANCE_IN_CLUSTERS) {
        ++currentClusterSize;
        if (currentClusterSize == 2) {
          ++clusterCount;
        }
        largestClusterSize = Math.max(largestClusterSize, currentClusterSize);
      } else {
        // A gap of 5000 ms or more ends the run; the next short gap starts again at 1.
        currentClusterSize = 0;
      }
    }
  }

  // m------------------------------------------------------------------------

  /** returns the name of this report */
  public String getReportTitle() {
    return I18n._ts(I18n.TextType.XTIT, "Concurrent GC Activity");
  }

  // m------------------------------------------------------------------------

  /** return the collected information as a text */
  public GcReportNode getReport() {

    List<GcReportNode> descriptions = new ArrayList<GcReportNode>();
    // Micros divided by millis times 10 yields a percent; e.g. 2,000,000 µs over 40,000 ms gives
    // 2e6 / 4e5 = 5.0.
    double percentage = elapsedTime > 0 ?
        (double) concGcTotalMicros / (elapsedTime * 10) :
        concGcTotalMicros > 0 ? 100 : 0;
    descriptions.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG,
            "In total {0} ({1}) of the overall elapsed time of {2} were spent in concurrent GCs."),
        GcReportNode.getDuration(concGcTotalMicros, false),
        GcReportNode.getPercentage(percentage, false),
        GcReportNode.getDuration(elapsedTime * 1000, false)));

    // Same variable reused for the pause share; e.g. 300,000 µs paused of 1,000,000 µs concurrent
    // gives 30.0, flagged only above 50.
    percentage = 100.0 * concGcTotalPauseMicros / concGcTotalMicros;
    descriptions.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG,
            "The application was paused for {0} by concurrent GCs ({1} of concurrent GC time).") ,
        GcReportNode.getDuration(concGcTotalPauseMicros, false),
        GcReportNode.getPercentage(percentage, percentage > RED_PAUSE_PERCENTAGE)));

    // Gap lines need at least two counted GCs, since the average divides by concGcCount - 1.
    if (concGcCount > 1) {
      GcReportNode descrNode = GcReportNode.getDuration(
          minMillisBetweenConcGCs * 1000, minMillisBetweenConcGCs < RED_MIN_CONC_DISTANCE);
      descriptions.add(
          new GcReportNode.ComposedText(
              I18n._ts(I18n.TextType.YMSG,
                  "The shortest time between concurrent GCs was {0}."),
                  descrNode));
      // Micros here, so the millisecond threshold is scaled by 1000; e.g. gaps of 4000 and 6000 ms
      // over three GCs give 5,000,000 µs, below 10,000,000 and flagged.
      long avgMicrosBetweenConcGCs = 1000 * totalMillisBetweenConcGCs / (concGcCount - 1);
      descrNode = GcReportNode.getDuration(
          avgMicrosBetweenConcGCs, avgMicrosBetweenConcGCs < RED_AVG_CONC_DISTANCE * 1000);
      descriptions.add(
          new GcReportNode.ComposedText(
              I18n._ts(I18n.TextType.YMSG,
                  "The average time between concurrent GCs was {0}."),
                  descrNode));
      // Wording differs for one cluster and several; with no cluster neither text is added.
      if (clusterCount == 1) {
        descriptions.add(new GcReportNode.Text(
            I18n._s("{0} concurrent GCs occurred in a cluster, i.e. each less" +
                " than {1} after the other.", new Object[] {largestClusterSize,
                    DataFormatter.getMicrosDurationText(MAX_DISTANCE_IN_CLUSTERS * 1000)})));
      }
      if (clusterCount > 1) {
        descriptions.add(new GcReportNode.Text(
            I18n._s("The concurrent GCs occurred in clusters, i.e. one less" +
                " than {0} after the other.\n" +
                "There were {1} clusters, the largest containing {2}" +
                " successive concurrent GCs.", 
                    new Object[] {DataFormatter.getMicrosDurationText(MAX_DISTANCE_IN_CLUSTERS * 1000),
                    clusterCount, largestClusterSize})));
      }
    }
    // Empty text separates the figures from the link line.
    descriptions.add(new GcReportNode.Text(""));
    descriptions.add(new GcReportNode.ComposedText(I18n._ts(I18n.TextType.YMSG,
        "See the Time Series ({0}) for a graphical overview."), 
           new GcReportNode.Link(
               "gc_report_conc_gc_timeseries", 
               null,
               new GcReportNode.Text("Concurrent GCs"))));
          
    return new GcReportNode.Paragraph(
        descriptions.toArray(new GcReportNode[descriptions.size()]));
  }

  // m------------------------------------------------------------------------

  /** rates the pause ratio and the distances between concurrent gcs */
  public Severity getSeverity() {
    // Returning here also keeps the divisions below from running with no GC counted.
    if (concGcCount == 0) {
      return Severity.NOTHING;
    }
    Severity result = Severity.GREEN;
    // Pause share is rated first: above 50 % ends with RED, above 40 % sets YELLOW as the floor
    // for the gap checks.
    double pausePercentage = 100.0 * concGcTotalPauseMicros / concGcTotalMicros;
    if (pausePercentage > RED_PAUSE_PERCENTAGE) {
      return Severity.RED;
    } else if (pausePercentage > YELLOW_PAUSE_PERCENTAGE) {
      result = Severity.YELLOW;
    }

    // A single GC has no gap to rate.
    if (concGcCount == 1) {
      return result;
    }
    // Integer division in millis, matching the millisecond thresholds; e.g. a minimum of 1500 ms
    // and an average of 50,000 ms miss RED but give YELLOW since 1500 < 10000.
    long avgTimeBetweenConcGCs = totalMillisBetweenConcGCs / (concGcCount - 1);
    return minMillisBetweenConcGCs < RED_MIN_CONC_DISTANCE ||
                   avgTimeBetweenConcGCs < RED_AVG_CONC_DISTANCE ? Severity.RED :
              minMillisBetweenConcGCs < YELLOW_MIN_CONC_DISTANCE  ||
              avgTimeBetweenConcGCs < YELLOW_AVG_CONC_DISTANCE ? Severity.YELLOW :
                                                            result;
  }
}
