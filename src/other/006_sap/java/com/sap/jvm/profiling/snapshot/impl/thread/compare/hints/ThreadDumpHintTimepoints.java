/*
 * Flags dumps whose distance to the previous dump deviates strongly from the usual interval.
 * generateHints computes the millisecond gap between each consecutive pair of dumps.
 * Characteristics.apply keeps gaps lying more than three deviations from the average. Those gaps
 * go into at most one WARNING hint, whose toString lists them by dump index.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.util.ArrayList;
import java.util.List;

public class ThreadDumpHintTimepoints extends ThreadDumpHintImpl {
	final List<DumpTimestamp> dumps;
	
	/**
	 * Gap in milliseconds to the preceding dump, tagged with the index of the later dump.
	 */
	static final class DumpTimestamp {
		private final long timeDistance;
		private final int dumpIndex;
		
		public DumpTimestamp(long timeDistance, int dumpIndex) {
			super();
			this.timeDistance = timeDistance;
			this.dumpIndex = dumpIndex;
		}
		
		public long getTimeDistance() {
			return timeDistance;
		}
		
		public int getDumpIndex() {
			return dumpIndex;
		}
	};

	protected ThreadDumpHintTimepoints(List<DumpTimestamp> dumps, ThreadDumpsSummary summary) {
		super(ThreadDumpHintUrgency.WARNING, ThreadDumpHintConfidence.S, summary, 0);
		this.dumps = dumps;
	}

	public static List<ThreadDumpHintTimepoints> generateHints(ThreadDumpsSummary summary) {
		ThreadDump[] dumps = summary.getThreadDumps().getThreadDumps();
		List<DumpTimestamp> timestamps = new ArrayList<DumpTimestamp>(dumps.length - 1);

		// Starts at 1 because each gap needs a preceding dump; n dumps yield n - 1 gaps.
		for (int dumpIndex = 1; dumpIndex < dumps.length; ++dumpIndex) {
			timestamps.add(new DumpTimestamp(dumps[dumpIndex].getTimeStamp() - dumps[dumpIndex - 1].getTimeStamp(), dumpIndex));
		}

		List<DumpTimestamp> irregularDumps = Characteristics.apply(timestamps, new Characteristics.ValueGetter<ThreadDumpHintTimepoints.DumpTimestamp>() {
			public double getValue(DumpTimestamp obj) {
				return obj.timeDistance;
			}

			@Override
			public boolean applyCharacteristics(DumpTimestamp obj, Characteristics chars) {
				// For example, with an average of 1000 ms and a deviation of 100, a gap of 1400 ms
				// gives diff 400, which is over 300, so that gap is flagged.
				double diff = Math.abs(obj.timeDistance - chars.getAvg()); 
				if (diff > (3 * chars.getDeviation())) {
					return true;
				}
				return false;
			}
		});
		List<ThreadDumpHintTimepoints> result = new ArrayList<ThreadDumpHintTimepoints>();
		// No hint is produced when every gap is within three deviations.
		if (irregularDumps.size() > 0) {
			result.add(new ThreadDumpHintTimepoints(irregularDumps, summary));
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(String.format("Detected dumps with irregular interval [hintUrgency=%s, confidence=%s]:\n",
				getUrgency(), getConfidence().getDescription()));
		for (DumpTimestamp dump : dumps) {
			result.append(dump.getDumpIndex());
			result.append(String.format(" dist: %d ms\n", dump.getTimeDistance()));
		}
		return result.toString();
	}
}
