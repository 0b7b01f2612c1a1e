/*
 * Finds threads that consumed an unusually large share of CPU time, allocated memory, or socket
 * and file bytes between successive thread dumps. For each type, examineValues first sums every
 * thread's positive per-dump growth. It then builds one hint per thread run, holding the run's
 * growth and rate, the thread's raw readings and a cumulative average of the other threads.
 * Characteristics.apply receives these hints with a callback that calls calcImportance and keeps a
 * hint only if its rate passes a per-type minimum and its importance exceeds 0.05. generateHints
 * concatenates the results of the six types in a fixed order.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintTopConsumer;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.TopConsumerType;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ThreadDumpHintTopConsumerImpl extends ThreadDumpHintImpl implements ThreadDumpHintTopConsumer {
	private final TopConsumerType valueType;
	private final int threadRunIndex;
	private final long valueBefore;
	private final long valueIncrease;
	private final double valueRate;
	private final long totalValueIncrease;
	/**
	 * The thread's reading at each dump, or Long.MIN_VALUE where the thread is missing from that
	 * dump.
	 */
	private long[] values;
	
	/**
	 * Running total of the average per-dump growth of the other contributing threads, so it can be
	 * plotted against values.
	 */
	private long[] avgValues;
	
	
	protected ThreadDumpHintTopConsumerImpl(TopConsumerType valueType, long valueBefore, long valueIncrease, double valueRate, long totalValueIncrease, int threadIndex, long[] values, long[] avgValues, ThreadDumpsSummary summary) {
		// importance is filled in later by calcImportance.
		super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, 0.0);
		this.threadRunIndex = threadIndex;
		this.valueBefore = valueBefore;
		this.valueIncrease = valueIncrease;
		this.valueRate = valueRate;
		this.totalValueIncrease = totalValueIncrease;
		this.valueType = valueType;
		this.values = values;		
		this.avgValues = avgValues;
	}

	/**
	 * Multiplies three ratios: the run's share of the total elapsed time, the rate against the
	 * average rate, and the rate against the sum of all rates. Example: a run covering 30000 of
	 * 60000 ms, with rate 2, average 1 and sum 4, gives 0.5 * 2 * 0.5 = 0.5. Importance stays
	 * unchanged unless all three rates are positive.
	 */
	protected void calcImportance(Characteristics chars) {
		double expectedValueRate = chars.getAvg();
		double totalValueRate = chars.getSum();
		long totalTimeMs = getSummary().getElapsedTimeDiff();
		int[] range = getSummary().getThreadDumps().getThreadRunRange(threadRunIndex);
		
		long threadTimeMs = getSummary().getElapsedTimeDiff(range[0], range[1]);
		
		if(valueRate > 0 && expectedValueRate > 0 && totalValueRate > 0) {
			// importance is computed as follows: the importance is big if the time during which
			// the thread was running is long AND the value was significantly higher than the expected value
			// AND if the value is the big factor.
			
			double timeImportance = ((double)threadTimeMs/(double)totalTimeMs);
			double rateImportance = (valueRate / expectedValueRate);
			double totalImportance = (valueRate / totalValueRate);
			double impValue = rateImportance * totalImportance * timeImportance;	
			importance = getPercentage(impValue, 0.4);
		}
		
		/* if CPU time gets examined, additionally the share of a single core
		 * consumed by the thread is taken into account.
		 */
		if(valueType == TopConsumerType.CPU_TIME && valueIncrease > 0) {			
			// CPU time is counted in nanoseconds, so dividing by 1E6 * ms yields the fraction of
			// one core. Example: 15,000,000,000 ns over 30000 ms gives 0.5.
			double coreConsumption = valueIncrease / (1E6*threadTimeMs);			
			importance = Math.max(importance, coreConsumption);
		}
	}
	
	public static List<ThreadDumpHintTopConsumer> generateHints(ThreadDumpsSummary summary) {
		List<ThreadDumpHintTopConsumer> result = new LinkedList<ThreadDumpHintTopConsumer>();
		
		result.addAll(examineValues(TopConsumerType.CPU_TIME, summary));
		result.addAll(examineValues(TopConsumerType.ALLOCATED, summary));
		result.addAll(examineValues(TopConsumerType.SOCKET_READ, summary));
		result.addAll(examineValues(TopConsumerType.SOCKET_WRITE, summary));
		result.addAll(examineValues(TopConsumerType.FILE_READ, summary));
		result.addAll(examineValues(TopConsumerType.FILE_WRITE, summary));
		
		return result;
	}

	
	private static List<ThreadDumpHintTopConsumerImpl> examineValues(TopConsumerType valueType, ThreadDumpsSummary summary) {			
		ThreadDumps threadDumps = summary.getThreadDumps();
		long totalValueIncrease = ThreadDumpItemValue.getTotalIncrease(valueType, summary);
		List<ThreadDumpHintTopConsumerImpl> consumers = new ArrayList<ThreadDumpHintTopConsumerImpl>(threadDumps.getNumThreads());
		ThreadDumpItemValue.ThreadDumpItemGetter getter = ThreadDumpItemValue.createGetter(valueType);
		
		// Indexed by dump: the sum of all positive deltas since the previous dump, and how many
		// threads produced them. Slot 0 stays zero because a delta needs a predecessor.
		long[] contributedValues = new long[threadDumps.getNumDumps()];
		int[] contributorThreads = new int[threadDumps.getNumDumps()];
		
		for(int threadIndex=0; threadIndex < threadDumps.getNumThreads(); ++threadIndex) {
			ThreadDumpItem prevItem = null;						
			
			
			// Starts at 1 so that each delta compares a dump with the one before it. Pairs where
			// the thread is absent from either dump are skipped.
			for(int dumpIndex=1; dumpIndex < threadDumps.getNumDumps(); ++dumpIndex) {
				ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
				prevItem = threadDumps.getThreadDumpItem(dumpIndex-1, threadIndex);
				if(item != null && prevItem != null) {
					long deltaValue = getter.getValue(item) - getter.getValue(prevItem);
					if(deltaValue > 0 ) {
						contributedValues[dumpIndex] += deltaValue;
						contributorThreads[dumpIndex]++;
					}
				}
			}
		}
				
		// get increase as a rate for every thread run
		for(int threadIndex=0; threadIndex < threadDumps.getNumThreads(); ++threadIndex) {
			ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadIndex);
			assert threadRun.length == threadDumps.getNumDumps();
			// Growth and time are measured from the first to the last dump in which this thread
			// run appears.
			int startIndex = threadDumps.getThreadRunStartIndex(threadRun);
			int endIndex = threadDumps.getThreadRunEndIndex(threadRun);
			ThreadDumpItem startItem = threadRun[startIndex];
			ThreadDumpItem endItem = threadRun[endIndex];
			long valueIncrease = getter.getValue(endItem) - getter.getValue(startItem);
			long timeIncrease = 1000L*1000L*summary.getElapsedTimeDiff(startIndex, endIndex);
			long valueBefore = getter.getValue(startItem);
			
			// Skips runs whose value shrank or whose start and end dumps have no elapsed time
			// between them.
			if(valueIncrease >= 0 && timeIncrease > 0) {
				
				double valueRate = ((double)valueIncrease)/((double)timeIncrease);
				
				long[] values = new long[threadRun.length];
				int dumpIndex =0;
				for(ThreadDumpItem item : threadRun) {
					long val = item != null ? getter.getValue(item) : Long.MIN_VALUE;
					values[dumpIndex++] = val;
				}
				
				long[] avgValues = new long[contributedValues.length];
				for(dumpIndex=1; dumpIndex < contributedValues.length; ++dumpIndex) {
					ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
					ThreadDumpItem prevItem = threadDumps.getThreadDumpItem(dumpIndex -1, threadIndex);
					
					// Takes this thread's own delta out of the dump's total and its contributor
					// count. Example: 300 from 3 threads, of which this thread gave 100, yields
					// (300 - 100) / 2 = 100. If this thread was the only contributor, the slot
					// stays 0.
					int contributors = contributorThreads[dumpIndex];
					long topConsumerDelta = 0;
					
					if(item != null && prevItem != null) {	
						topConsumerDelta = getter.getValue(item) - getter.getValue(prevItem);
					}
					
					if(topConsumerDelta > 0) {
						// the current thread was contributing, so subtract
						--contributors;					
					}
					
					if(contributors > 0) {
						avgValues[dumpIndex] = (contributedValues[dumpIndex] - topConsumerDelta) / contributors;	
					}
	
					assert avgValues[dumpIndex] >= 0;
				}
				// now set accumulative values
				for(dumpIndex=1; dumpIndex < contributedValues.length; ++dumpIndex) {
					// Prefix sum: per-dump averages [0, 100, 50] become [0, 100, 150].
					avgValues[dumpIndex] += avgValues[dumpIndex-1];
				}
							
				assert(valueRate >= 0);
				assert valueIncrease <= totalValueIncrease;
				ThreadDumpHintTopConsumerImpl hint = new ThreadDumpHintTopConsumerImpl(valueType, valueBefore, valueIncrease, valueRate, totalValueIncrease, threadIndex, values, avgValues, summary);
								
				consumers.add(hint);
			}
		}
		
				
		return Characteristics.apply(consumers, new Characteristics.ValueGetter<ThreadDumpHintTopConsumerImpl>() {

			public double getValue(ThreadDumpHintTopConsumerImpl hint) {				
				return hint.getValueRate();
			}

			public boolean applyCharacteristics(
					ThreadDumpHintTopConsumerImpl hint, Characteristics chars) {
				hint.calcImportance(chars);
				// exceedsMinimum expects a rate per millisecond, so the stored rate is multiplied
				// back by 1000 * 1000.
				return ThreadDumpItemValue.exceedsMinimum(hint.getConsumerType(), hint.getValueRate() * 1000.0 * 1000.0)
					&& hint.getImportance() > 0.05;
			}});
		
		
	}
	
	
	
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		// Names the thread by the first dump item of its run, then appends the run's growth,
		// formatted as ms for CPU time and as bytes otherwise.
		result.append(String.format("Detected top consumer [type=%s, hintUrgency=%s]: ", valueType.toString(), getUrgency()));
		
		ThreadDumpItem[] threadRun = getSummary().getThreadDumps().getThreadRun(threadRunIndex);
		int startIndex = getSummary().getThreadDumps().getThreadRunStartIndex(threadRun);
		result.append(this.toString(threadRun[startIndex]));
		
		result.append('\t');
		result.append("increment: ");
		
		result.append(ThreadDumpItemValue.toString(valueType, valueIncrease));
		
		return result.toString();
	}

	@Override
	public TopConsumerType getConsumerType() {
		return valueType;
	}

	@Override
	public int getThreadRunIndex() {
		return threadRunIndex;
	}

	@Override
	public long getValueIncrease() {
		return valueIncrease;
	}

	@Override
	public long getTotalIncrease() {		
		return totalValueIncrease;
	}

	@Override
	public long[] getValues() {		
		return values;
	}

	@Override
	public double getValueRate() {
		
		return valueRate;
	}

	@Override
	public long getValueBefore() {
		
		return valueBefore;
	}

	public long[] getAvgValues() {
		return avgValues;
	}
	
}
