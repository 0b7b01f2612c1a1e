/*
 * Collects figures about concurrent CMS and G1 collections and turns them into a report text and a
 * severity. The constructor takes the elapsed time and the total concurrent pause time from the
 * snapshot. handle is then called once per GC statistic to add up concurrent GC count, duration,
 * gaps between them and clusters of closely spaced ones. getReport and getSeverity only read these
 * totals, so they belong after the last handle call.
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
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.ComposedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Link;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.util.ArrayList;
import java.util.List;

public class GcReportConcurrentGcs implements GcReportBuilder {

	public static final long RED_MIN_CONC_DISTANCE = 1000; // in milliseconds
	public static final long YELLOW_MIN_CONC_DISTANCE = 10000; // in milliseconds

	public static final long RED_AVG_CONC_DISTANCE = 10000; // in milliseconds
	public static final long YELLOW_AVG_CONC_DISTANCE = 100000; // in milliseconds

	public static final long MAX_DISTANCE_IN_CLUSTERS = 5000; // in milliseconds

	public static final double RED_PAUSE_PERCENTAGE = 50;
	public static final double YELLOW_PAUSE_PERCENTAGE = 40;

	private long elapsedTime = 0; // in ms
	private long concGcTotalPauseMicros = 0;
	private long concGcCount = 0;
	private long concGcTotalMicros = 0;
	/**
	 * Starts at Long.MAX_VALUE so the first real gap always replaces it. It is only read when at
	 * least two concurrent GCs were counted.
	 */
	private long minMillisBetweenConcGCs = Long.MAX_VALUE;
	private long totalMillisBetweenConcGCs = 0;

	private int clusterCount; // count of concurrent GC cluster (i.e. group of subsequent concurrent GCs with time < MAX_DISTANCE_IN_CLUSTERS between)
	/**
	 * Counts consecutive gaps shorter than MAX_DISTANCE_IN_CLUSTERS, not GCs. For gaps of 1000,
	 * 2000, 8000 and 3000 ms it goes 1, 2, 0, 1.
	 */
	private int currentClusterSize;
	private int largestClusterSize;

	public GcReportConcurrentGcs(final GcSnapshot snapshot) {
		this.elapsedTime = snapshot.getEndCollectionTimeStamp() > 0 ? (snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp()) : -1;
		this.concGcTotalPauseMicros = snapshot.getProperties().getDurationConc();
	}

	@Override
	public void handle(GcStatistic statistic) {
		// Only CMS and G1 statistics that report themselves as concurrent are counted. Every other
		// collector type is ignored.
		boolean isConcurrent = (statistic.getGcType() == GcType.CONC_MARK_SWEEP_GC && ((GcStatisticConcMarkSweepGc) statistic).isConcurrent())
				|| (statistic.getGcType() == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc) statistic).isConcurrent());

		if (isConcurrent) {
			GcEventBase[] events = statistic.getEvents();
			// A statistic without events has no timestamps to measure, so it is skipped before it
			// is counted.
			if (events.length == 0) {
				return;
			}

			concGcCount++;

			final long first = events[0].getTimestamp();
			final GcEventBase lastEvent = events[events.length - 1];
			final long last = lastEvent.getTimestamp();

			// The duration spans the first to the last event timestamp. If the last event carries
			// its own duration, that is added as well.
			concGcTotalMicros += (last - first) * 1000; // last - first is in milliseconds, multiply by 1000 to get microseconds
			if (lastEvent instanceof GcDurationEventBase) { // last event is a duration event -> add its duration
				concGcTotalMicros += ((GcDurationEventBase) lastEvent).getDuration();
			}

			long millisSinceLastConc = statistic.getMillisSinceLastConcGC();
			// A non-positive gap leaves the gap totals and the cluster state unchanged.
			if (millisSinceLastConc > 0) { // not the first
				totalMillisBetweenConcGCs += millisSinceLastConc;
				if (millisSinceLastConc < minMillisBetweenConcGCs) {
					minMillisBetweenConcGCs = millisSinceLastConc;
				}

				if (millisSinceLastConc < MAX_DISTANCE_IN_CLUSTERS) {
					currentClusterSize++;
					// A cluster is counted once, when its second consecutive short gap is seen.
					// Later short gaps only grow the size.
					if (currentClusterSize == 2) {
						clusterCount++;
					}
					largestClusterSize = Math.max(largestClusterSize, currentClusterSize);
				} else {
					// A gap of MAX_DISTANCE_IN_CLUSTERS or more ends the current run.
					currentClusterSize = 0;
				}
			}
		}
	}

	@Override
	public String getReportTitle() {
		return I18n._t(I18n.TextType.XTIT, "Concurrent GC Activity");
	}

	@Override
	public GcReportNode getReport() {
		List<GcReportNode> lines = new ArrayList<GcReportNode>();

		// Same microseconds-to-percent formula as the application-to-GC ratio. An unknown elapsed
		// time gives 100 if there was any concurrent time.
		double percentage = (elapsedTime > 0) ? (concGcTotalMicros / (elapsedTime * 10.0)) : concGcTotalMicros > 0 ? 100.0 : 0;
		lines.add(new ComposedText(I18n._t(I18n.TextType.YMSG, "In total {0} ({1}) of the overall elapsed time of {2} were spent in concurrent GCs."),
				GcReportNode.getDuration(concGcTotalMicros, false), GcReportNode.getPercentage(percentage, false),
				GcReportNode.getDuration(elapsedTime * 1000, false)));

		// statement regarding percentage of concurrent pause time vs. overall concurrent time
		percentage = 100 * concGcTotalPauseMicros / (double) concGcTotalMicros;
		// The percentage just computed is the pause share, e.g. 300,000 us paused in 1,000,000 us
		// of concurrent GC gives 30, highlighted above 50.
		lines.add(new ComposedText(I18n._t(I18n.TextType.YMSG, "The application was paused for {0} by concurrent GCs ({1} of concurrent GC time)."),
				GcReportNode.getDuration(concGcTotalPauseMicros, false), GcReportNode.getPercentage(percentage, percentage > RED_PAUSE_PERCENTAGE)));

		if (concGcCount > 1) { // only in these cases something with a distance between concurrent GCs can be stated
			long millis = minMillisBetweenConcGCs;
			GcReportNode min = GcReportNode.getDuration(millis * 1000, millis < RED_MIN_CONC_DISTANCE);
			lines.add(new ComposedText(I18n._t(I18n.TextType.YMSG, "The shortest time between concurrent GCs was {0}."), min));

			// average distance in microseconds
			millis = (totalMillisBetweenConcGCs * 1000) / (concGcCount - 1);
			GcReportNode avg = GcReportNode.getDuration(millis, millis < RED_AVG_CONC_DISTANCE * 1000);
			lines.add(new ComposedText(I18n._t(I18n.TextType.YMSG, "The average time between concurrent GCs was {0}."), avg));

			if (clusterCount == 1) {
				// 5,000,000 us is the same 5000 ms as MAX_DISTANCE_IN_CLUSTERS, shown as a
				// readable duration.
				lines.add(new Text(I18n.___2("{0} concurrent GCs occurred in a cluster, i.e. each less than {1} after the other.",
						new Object[] { largestClusterSize, DataFormatter.getMicrosDurationText(5000000) })));
			}
			if (clusterCount > 1) {
				lines.add(new Text(I18n.___2(
						"The concurrent GCs occurred in clusters, i.e. one less than {0} after the other.\nThere were {1} clusters, the largest containing {2} successive concurrent GCs.",
						new Object[] { DataFormatter.getMicrosDurationText(5000000), clusterCount, largestClusterSize })));
			}
		}

		// An empty text acts as a spacer before the link to the time series.
		lines.add(new Text(""));
		lines.add(new ComposedText(I18n._t(I18n.TextType.YMSG, "See the Time Series ({0}) for a graphical overview."), new Link("gc_report_conc_gc_timeseries", null, new Text("Concurrent GCs"))));

		return new Paragraph(lines.toArray(new GcReportNode[lines.size()]));
	}

	@Override
	public Severity getSeverity() {
		if (concGcCount == 0) {
			return Severity.NOTHING;
		}

		Severity result = Severity.GREEN;

		// A pause share above 50 returns red at once, without looking at the gaps.
		double pausePercentage = 100 * concGcTotalPauseMicros / (double) concGcTotalMicros;
		if (pausePercentage > RED_PAUSE_PERCENTAGE) {
			return Severity.RED;
		} else if (pausePercentage > YELLOW_PAUSE_PERCENTAGE) {
			result = Severity.YELLOW;
		}

		// With one concurrent GC there are no gaps, so only the pause share decides.
		if (concGcCount == 1) {
			return result;
		}

		// Integer division in milliseconds. Either a minimum below 1000 ms or an average below
		// 10,000 ms is red.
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
