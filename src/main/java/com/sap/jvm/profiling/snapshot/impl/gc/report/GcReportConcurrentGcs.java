/*
 * Builds the concurrent GC section of a GC report by collecting figures across GC statistics and
 * turning them into text and a severity rating. The constructor takes the elapsed collection time
 * and the total concurrent pause time from the snapshot. handle is then called per statistic, and
 * only CMS or G1 statistics flagged as concurrent change state. Each such GC adds its span to the
 * concurrent time, and its distance to the previous concurrent GC feeds the minimum, the sum and a
 * cluster count. getReport and getSeverity read these fields afterwards, so they reflect only the
 * statistics handled before the call.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import static com.sap.jvm.profiling.i18n.DataFormatter.getMicrosDurationText;
import static com.sap.jvm.profiling.snapshot.gc.GcReportNode.getDuration;
import static com.sap.jvm.profiling.snapshot.gc.GcReportNode.getPercentage;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.ComposedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.util.ArrayList;
import java.util.List;

public class GcReportConcurrentGcs implements GcReportBuilder {

    /**
     * Thresholds in milliseconds; minimum or average gaps below the RED or YELLOW limits raise the
     * severity.
     */
    public static final long RED_MIN_CONC_DISTANCE = 1000; // in ms
    public static final long YELLOW_MIN_CONC_DISTANCE = 10000; // in ms
    public static final long RED_AVG_CONC_DISTANCE = 10000; // in ms
    public static final long YELLOW_AVG_CONC_DISTANCE = 100000; // in ms
    /**
     * Gaps shorter than this join successive concurrent GCs into one cluster.
     */
    public static final long MAX_DISTANCE_IN_CLUSTERS = 5000; // in ms.
    /**
     * Share of concurrent GC time spent paused, above which the severity turns red or yellow.
     */
    public static final double RED_PAUSE_PERCENTAGE = 50; // Percentage
    public static final double YELLOW_PAUSE_PERCENTAGE = 40; // Percentage
    /**
     * Collection span in milliseconds, or -1 when the snapshot has no positive end timestamp.
     */
    private long elapsedTime = 0;

    private long concGcTotalPauseMicros = 0;
    private long concGcCount = 0;
    private long concGcTotalMicros = 0;
    /**
     * Starts at Long.MAX_VALUE so the first positive gap becomes the minimum.
     */
    private long minMillisBetweenConcGCs = Long.MAX_VALUE;
    private long totalMillisBetweenConcGCs = 0;
    private int clusterCount;
    /**
     * Number of consecutive short gaps seen since the last long gap; a gap of
     * MAX_DISTANCE_IN_CLUSTERS or more resets it to 0.
     */
    private int currentClusterSize;
    private int largestClusterSize;

    public GcReportConcurrentGcs(GcSnapshot snapshot) {
        super();
        elapsedTime = snapshot.getEndCollectionTimeStamp() > 0 ? snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp() : -1;
        concGcTotalPauseMicros = snapshot.getProperties().getDurationConc();
    }

    @Override
    public void handle(GcStatistic statistic) {
        // Short-circuit evaluation makes each cast run only after the type check for that
        // collector has matched.
        boolean isConcurrent = statistic.getGcType() == GcType.CONC_MARK_SWEEP_GC && ((GcStatisticConcMarkSweepGc)statistic).isConcurrent() ||
                               statistic.getGcType() == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc)statistic).isConcurrent();
        if (isConcurrent) {
            GcEventBase[]events = statistic.getEvents();
            // A concurrent statistic with no events is ignored and not counted.
            if (events.length == 0) {
                return;
            }
            concGcCount ++;
            long first = events[0].getTimestamp();
            GcEventBase lastEvent = events[events.length - 1];
            long last = lastEvent.getTimestamp();
            // Span from the first to the last event timestamp in ms, times 1000; for example,
            // events at 2000 and 2350 ms give 350,000 µs.
            concGcTotalMicros += (last - first) * 1000; // convert millis to micros
            // If the last event carries its own duration, that duration is added as is to the
            // microsecond total, so the span covers the whole final event.
            if (lastEvent instanceof GcDurationEventBase) {
                concGcTotalMicros += ((GcDurationEventBase)lastEvent).getDuration();
            }
            long millisSinceLastConc = statistic.getMillisSinceLastConcGC();
            // Gaps of 0 or less are skipped entirely: they add nothing to the sum or the minimum
            // and do not reset the cluster run.
            if (millisSinceLastConc > 0) {
                totalMillisBetweenConcGCs += millisSinceLastConc;
                if (millisSinceLastConc < minMillisBetweenConcGCs) {
                    minMillisBetweenConcGCs = millisSinceLastConc;
                }
                if (millisSinceLastConc < MAX_DISTANCE_IN_CLUSTERS) {
                    currentClusterSize ++;
                    // A cluster is counted when the run reaches two short gaps in a row. For
                    // example, gaps of 1000, 2000, 8000 and 3000 ms give run sizes 1, 2, 0, 1, so
                    // one cluster and largestClusterSize 2.
                    if (currentClusterSize == 2) {
                        clusterCount ++;
                    }
                    largestClusterSize = Math.max(largestClusterSize, currentClusterSize);
                } else {
                    currentClusterSize = 0;
                }
            }
        }
    }

    public String getReportTitle() {
        return I18n._t(TextType.XTIT, "Concurrent GC Activity");
    }

    public GcReportNode getReport() {
        List<GcReportNode> lines = new ArrayList<GcReportNode>();

        // Dividing µs by ms times 10 yields a percentage, so 2,000,000 µs over 10,000 ms gives 20.
        // With unknown elapsed time the share is shown as 100 if any concurrent time was recorded,
        // else 0.
        double percentage = elapsedTime > 0 ? concGcTotalMicros / (elapsedTime * 10.0) : concGcTotalMicros > 0 ? 100 : 0;
        lines.add(new ComposedText(I18n._t(TextType.YMSG, "In total {0} ({1}) of the overall elapsed time of {2} were spent in concurrent GCs."),
                                                             getDuration(concGcTotalMicros, false),
                                                             getPercentage(percentage, false),
                                                             getDuration(elapsedTime * 1000, false)));

        // Pause share of concurrent GC time; for example, 300,000 µs paused in 1,000,000 µs gives
        // 30, which is highlighted only above RED_PAUSE_PERCENTAGE.
        percentage = 100.0 * concGcTotalPauseMicros / concGcTotalMicros;
        lines.add(new ComposedText(I18n._t(TextType.YMSG, "The application was paused for {0} by concurrent GCs ({1} of concurrent GC time)."),
                                                             getDuration(concGcTotalPauseMicros, false),
                                                             getPercentage(percentage, percentage > RED_PAUSE_PERCENTAGE)));

        // Gap figures need at least two concurrent GCs, since concGcCount - 1 is the number of
        // gaps.
        if (concGcCount > 1) {
            GcReportNode min = getDuration(minMillisBetweenConcGCs * 1000, minMillisBetweenConcGCs < RED_MIN_CONC_DISTANCE);
            lines.add(new ComposedText(I18n._t(TextType.YMSG, "The shortest time between concurrent GCs was {0}."), min));
            // Example: 30,000 ms in total over 4 GCs (3 gaps) gives 10,000,000 µs.
            long avgMicrosBetweenConcGCs =  1000 * totalMillisBetweenConcGCs / (concGcCount - 1);
            // The ms threshold is scaled by 1000 to compare with the microsecond average.
            GcReportNode avg = getDuration(avgMicrosBetweenConcGCs, avgMicrosBetweenConcGCs < RED_AVG_CONC_DISTANCE * 1000);
            lines.add(new ComposedText(I18n._t(TextType.YMSG, "The average time between concurrent GCs was {0}."), avg));

            // Exactly one cluster reports only the largest run, while several clusters report
            // their count and the largest run.
            if (clusterCount == 1) {
                lines.add(new Text(I18n.___3("{0} concurrent GCs occurred in a cluster, i.e. each less than {1} after the other.", largestClusterSize, getMicrosDurationText(MAX_DISTANCE_IN_CLUSTERS * 1000))));
            }
            if (clusterCount > 1) {
                lines.add(new Text(I18n.___3("The concurrent GCs occurred in clusters, i.e. one less than {0} after the other.\n" +
                                            "There were {1} clusters, the largest containing {2} successive concurrent GCs.",
                                            getMicrosDurationText(MAX_DISTANCE_IN_CLUSTERS * 1000), clusterCount, largestClusterSize)));
            }
        }
        lines.add(new Text(""));
        lines.add(new ComposedText(I18n._t(TextType.YMSG, "See the Time Series ({0}) for a graphical overview."), new GcReportNode.Link("gc_report_conc_gc_timeseries", null, new Text("Concurrent GCs"))));

        return new Paragraph(lines.toArray(new GcReportNode[lines.size()]));
    }

    /**
     * Rates the pause share first: above 50 it returns RED at once, and above 40 it gives YELLOW,
     * which the gap checks may still raise to RED. With one concurrent GC only the pause share
     * counts. For example, a 12,000 ms minimum gap and 30,000 ms in total over 4 GCs give a 10,000
     * ms average, which is not below RED_AVG_CONC_DISTANCE but is below YELLOW_AVG_CONC_DISTANCE,
     * so YELLOW.
     */
    public Severity getSeverity() {
        if (concGcCount == 0) {
            return Severity.NOTHING;
        }
        Severity result = Severity.GREEN;
        double pausePercentage = 100.0 * concGcTotalPauseMicros / concGcTotalMicros;
        if (pausePercentage > RED_PAUSE_PERCENTAGE) {
            return Severity.RED;
        } else if (pausePercentage > YELLOW_PAUSE_PERCENTAGE) {
            result = Severity.YELLOW;
        }
        if (concGcCount == 1) {
            return result;
        }
        // Integer average in ms over concGcCount - 1 gaps, truncated toward zero.
        long avgTimeBetweenConcGCs = totalMillisBetweenConcGCs / (concGcCount - 1);

        if (minMillisBetweenConcGCs < RED_MIN_CONC_DISTANCE || avgTimeBetweenConcGCs < RED_AVG_CONC_DISTANCE) {
            return Severity.RED;
        }
        if (minMillisBetweenConcGCs < YELLOW_MIN_CONC_DISTANCE || avgTimeBetweenConcGCs < YELLOW_AVG_CONC_DISTANCE) {
            result = Severity.YELLOW;
        }
        return result;
    }

}
