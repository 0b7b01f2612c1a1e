/*
 * Flags dumps whose gap to the previous dump is far from the usual gap. generateHints computes
 * each consecutive gap and passes the list to Characteristics.apply, together with a getter that
 * reads the gap and a predicate that marks gaps lying more than three deviations from the average.
 * Any marked gaps are wrapped in a single WARNING hint, and toString lists each one's dump index
 * and gap.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.util.ArrayList;
import java.util.List;

public class ThreadDumpHintTimepoints extends ThreadDumpHintImpl 
{
	/**
	 * One gap: dumpIndex is the later dump of the pair, and timeDistance is the number of
	 * milliseconds since the dump before it.
	 */
	final static class DumpTimestamp 
	{
		public DumpTimestamp(long timeDistance, int dumpIndex) 
		{
			this.timeDistance = timeDistance;
			this.dumpIndex = dumpIndex;
		}				
		public long getTimeDistance() { return timeDistance; }				
		public int getDumpIndex() { return dumpIndex; }				
		private final long timeDistance; // time in ms between timestamp and previous timestamp
		private final int dumpIndex;
	}
	
	protected ThreadDumpHintTimepoints(List<DumpTimestamp> dumps, ThreadDumpsSummary summary)
	{
		super(ThreadDumpHintUrgency.WARNING, ThreadDumpHintConfidence.S, summary, 0);
		this.dumps = dumps;
	}
	
	final List<DumpTimestamp> dumps;
	
	public static List<ThreadDumpHintTimepoints> generateHints(ThreadDumpsSummary summary)
	{
		ThreadDump[] dumps = summary.getThreadDumps().getThreadDumps();
		// n dumps give n-1 gaps, since dump 0 has no predecessor; a single dump yields an empty
		// list.
		List<DumpTimestamp> timestamps = new ArrayList<DumpTimestamp>(dumps.length - 1);
		for (int dumpIndex=1; dumpIndex<dumps.length; ++dumpIndex)
		{
			// Stamps 0, 1000, 2000, 9000 give gaps 1000, 1000, 7000, recorded for dumps 1, 2, 3.
			timestamps.add(new DumpTimestamp(dumps[dumpIndex].getTimeStamp() - dumps[dumpIndex-1].getTimeStamp(), dumpIndex));
		}
		
		List<DumpTimestamp> irregularDumps = Characteristics.apply(timestamps, 
				                                          new Characteristics.ValueGetter<DumpTimestamp>() 
				                                          {
			                                                 public double getValue(DumpTimestamp obj) { return obj.timeDistance; }
			
			                                                 public boolean applyCharacteristics(DumpTimestamp obj, Characteristics chars)
			                                                 {
				                                                 double diff = Math.abs(obj.timeDistance - chars.getAvg());
				                                                 // A gap is irregular when its distance from
				                                                 // chars.getAvg() exceeds three times
				                                                 // chars.getDeviation(); a gap exactly on that
				                                                 // boundary is not flagged.
				                                                 if (diff > 3 * chars.getDeviation())
				                                                 {
					                                                return true;
				                                                 }
				
				                                                 return false;
			                                                 }
		                                                  }
		                                                 );
		
		
		List<ThreadDumpHintTimepoints> result = new ArrayList<ThreadDumpHintTimepoints>();
		// At most one hint is produced, carrying every flagged gap; when nothing is flagged the
		// list stays empty.
		if (irregularDumps.size() > 0)
		{
			result.add(new ThreadDumpHintTimepoints(irregularDumps, summary));
		}
		
		return result;
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
				
		result.append(String.format("Detected dumps with irregular interval [hintUrgency=%s, confidence=%s]:\n", 
				                     getUrgency(), getConfidence().getDescription()));
		for (DumpTimestamp dump : dumps)
		{
			result.append(dump.getDumpIndex());
			// Each line shows the dump index followed by its gap to the previous dump in
			// milliseconds.
			result.append(String.format(" dist: %d ms\n", dump.timeDistance));
		}
		
		return result.toString();
	}
	
	
}
