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

/**
 * Hint for a thread whose growth rate of a cumulative counter (CPU time, allocation, I/O bytes)
 * stands out from the other threads.
 */
public class ThreadDumpHintTopConsumerImpl extends ThreadDumpHintImpl implements ThreadDumpHintTopConsumer
{

	
	protected ThreadDumpHintTopConsumerImpl(TopConsumerType valueType, long valueBefore, long valueIncrease, double valueRate, long totalValueIncrease, int threadIndex,
			                                long[] values,
			                                long[] avgValues, 
			                                ThreadDumpsSummary summary)
	{
		super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, 0);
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
	 * Importance multiplies three things: rate versus the average rate, rate as a share of all
	 * rates, and the thread's lifetime as a share of the whole span. Example: twice the average,
	 * 10% of the sum and alive half the time give 2 * 0.1 * 0.5 = 0.1 before getPercentage.
	 */
	protected void calcImportance(Characteristics chars)
	{
		
		double expectedValueRate = chars.getAvg();
		double totalValueRate = chars.getSum();
 		long totalTimeMs = this.getSummary().getElapsedTimeDiff();
		
		int[] range = this.getSummary().getThreadDumps().getThreadRunRange(threadRunIndex);
 		long threadTimeMs = this.getSummary().getElapsedTimeDiff(range[0], range[1]);
 		
 		// The positivity checks keep zero divisors out. If they fail, importance is left as it
 		// was.
 		if (valueRate > 0 && expectedValueRate > 0 && totalValueRate > 0)
 		{
 			importance = getPercentage((valueRate / expectedValueRate) *  (valueRate / totalValueRate) * ((double) threadTimeMs / totalTimeMs), 0.4d);
 		}
		
		
 		// special case: we have a core problem
 		// if the CPU time exceeds the total available CPU time for some thread the thread has a
 		// significant CPU problem independent of average values 
 		
 		if (valueType == TopConsumerType.CPU_TIME && valueIncrease > 0)
 		{
 			// Nanoseconds divided by (1e6 * ms) gives cores in use. Example: 2,000,000,000 ns over
 			// 1000 ms is 2.0, so two full cores. The larger of this and the rate-based importance
 			// wins.
 			double coreConsumption = ((double)valueIncrease ) / (1000.0d * 1000 * threadTimeMs);
 			importance = Math.max(importance, coreConsumption);
 		}
		
	}	
		

	/**
	 * Generates the top consumer hints for all consumer types.
	 * @param summary the summary with thread dumps
	 * @return a list of hints
	 */
	public static List<ThreadDumpHintTopConsumer> generateHints(ThreadDumpsSummary summary)
	{
		List<ThreadDumpHintTopConsumer> result = new LinkedList<ThreadDumpHintTopConsumer>();
		result.addAll(ThreadDumpHintTopConsumerImpl.examineValues(TopConsumerType.CPU_TIME, summary));
		result.addAll(ThreadDumpHintTopConsumerImpl.examineValues(TopConsumerType.ALLOCATED, summary));
		result.addAll(ThreadDumpHintTopConsumerImpl.examineValues(TopConsumerType.SOCKET_READ, summary));
		result.addAll(ThreadDumpHintTopConsumerImpl.examineValues(TopConsumerType.SOCKET_WRITE, summary));
		result.addAll(ThreadDumpHintTopConsumerImpl.examineValues(TopConsumerType.FILE_READ, summary));
		result.addAll(ThreadDumpHintTopConsumerImpl.examineValues(TopConsumerType.FILE_WRITE, summary));
		
		return result;
	}
	
	private static List<ThreadDumpHintTopConsumerImpl> examineValues(TopConsumerType valueType, ThreadDumpsSummary summary)
	{
        ThreadDumps threadDumps = summary.getThreadDumps();
        long totalValueIncrease = ThreadDumpItemValue.getTotalIncrease(valueType, summary);
        List<ThreadDumpHintTopConsumerImpl> consumers = new ArrayList<ThreadDumpHintTopConsumerImpl>(threadDumps.getNumThreads());
        ThreadDumpItemValue.ThreadDumpItemGetter getter = ThreadDumpItemValue.createGetter(valueType);
        
        // Per interval ending at dumpIndex, the sum of positive deltas over all threads and the
        // number of threads with such a delta. Index 0 stays 0 because deltas start at dump 1.
        long[] contributedValues = new long[threadDumps.getNumDumps()];
        int[] contributorThreads = new int[threadDumps.getNumDumps()];
        
        for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); ++threadIndex)
        {
        	for (int dumpIndex=1; dumpIndex<threadDumps.getNumDumps(); ++dumpIndex)
            {
            	ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
            	ThreadDumpItem prevItem = threadDumps.getThreadDumpItem(dumpIndex-1, threadIndex);
        	
        		// A thread missing from either dump adds nothing for that interval, and neither do
        		// zero or negative deltas.
        		if ((item != null) && (prevItem != null))
        		{
        			long deltaValue = getter.getValue(item) - getter.getValue(prevItem);
        			if (deltaValue > 0)
        			{
        				// add up the value distribution for every dump
        				contributedValues[dumpIndex] += deltaValue;
        				contributorThreads[dumpIndex]++;
        			}
        		}
            } 
        }
        
        
		for (int threadIndex = 0; threadIndex < threadDumps.getNumThreads(); ++threadIndex)
		{
			ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadIndex);
			assert(threadRun.length == threadDumps.getNumDumps());
			
			// Increase and time are taken over the thread's own run, not over the whole dump
			// sequence.
			int startIndex = threadDumps.getThreadRunStartIndex(threadRun);
			int endIndex = threadDumps.getThreadRunEndIndex(threadRun);

			ThreadDumpItem startItem = threadRun[startIndex];
			ThreadDumpItem endItem = threadRun[endIndex];
			long valueIncrease = getter.getValue(endItem) - getter.getValue(startItem);
			
			// Elapsed ms converted to ns, so valueRate is units per ns. For CPU_TIME this equals
			// cores in use.
			long timeIncrease = 1000L * 1000L * summary.getElapsedTimeDiff(startIndex, endIndex);
			long valueBefore = getter.getValue(startItem);
			
			// Threads whose counter fell, or whose run has no elapsed time, never become
			// candidates.
			if ((valueIncrease >= 0) && (timeIncrease > 0))
			{
				double valueRate =  ((double)valueIncrease) / (timeIncrease);
				
				// retrieve values of each dump (or a marker if the thread is not running at this time)
				long[] topConsumerValues = new long[threadRun.length];
								
				int dumpIndex=0;
			    for (ThreadDumpItem item : threadRun)
			    {
			    	// Long.MIN_VALUE marks dumps in which this thread is absent.
			    	long val = (item != null) ? getter.getValue(item) : Long.MIN_VALUE;
			    	topConsumerValues[dumpIndex++] = val;
			    }
				
				// retrieve the average values of a dump except for the top consumer
				// which we analyze here
				long[] avgValues = new long[contributedValues.length];
			    			    
			    for (dumpIndex=1; dumpIndex<contributedValues.length; ++dumpIndex)
			    {
			    	ThreadDumpItem item = threadDumps.getThreadDumpItem(dumpIndex, threadIndex);
		        	ThreadDumpItem prevItem = threadDumps.getThreadDumpItem(dumpIndex-1, threadIndex);
		        	int contributors = contributorThreads[dumpIndex]; 
		        	
			    	
			    	long topConsumerDelta = 0;
			    	if ((item != null) && (prevItem != null))
	        		{
			    		topConsumerDelta = getter.getValue(item) - getter.getValue(prevItem);
	        		}
			    	
			    	if (topConsumerDelta > 0)
			    	{
			    		// This thread is taken out of its own comparison average by removing both
			    		// its delta and its count. Example: 300 from 3 threads, 120 of it from
			    		// this thread, gives (300 - 120) / 2 = 90.
			    		contributors--;
			    	}

			    	// average only if at least one other thread contributes
			    	if (contributors > 0)
					{
						// Integer division truncates toward zero.
						avgValues[dumpIndex] = (contributedValues[dumpIndex] - topConsumerDelta) / contributors;
					}
			  	   	
			    	// values must never be negative
			    	assert(avgValues[dumpIndex] >= 0);
					
					
			    }		    
			    
			    // generate cumulated values
			    for (dumpIndex=1; dumpIndex<contributedValues.length; ++dumpIndex)
			    {
			    	// A running sum turns the per-interval averages into a cumulative curve that
			    	// starts at 0 at dump 0.
			    	avgValues[dumpIndex] += avgValues[dumpIndex-1];
			    }
			    
			    
			    // the increase of a single thread cannot exceed the total increase
				assert(valueRate >= 0 && valueIncrease <= totalValueIncrease);
				
				ThreadDumpHintTopConsumerImpl hint = 
						new ThreadDumpHintTopConsumerImpl(valueType, valueBefore, valueIncrease, valueRate, totalValueIncrease, 
								                          threadIndex,
								                          topConsumerValues,
								                          avgValues,
								                          summary);
				consumers.add(hint);
			}
		}
		
        // 
        // A consumer is reported if its consumption rate exceeds a certain minimum and its importance is significant.
        // We rate its importance by its rate compared to the average and total rates and by the intersection of its 
        // running interval with the sample interval: 
        // A thread that consumes 50% of the total time but that is running in only 10% of the dump interval before it dies is not a problem, because
        // the problem might have started immediately after the thread died.
		
		return Characteristics.apply(consumers, 
				                    new Characteristics.ValueGetter<ThreadDumpHintTopConsumerImpl>() 
				                    {
			                             public double getValue(ThreadDumpHintTopConsumerImpl hint) { return hint.getValueRate(); }
			
			                             public boolean applyCharacteristics(ThreadDumpHintTopConsumerImpl hint, Characteristics chars)
			                             {
			                               	hint.calcImportance(chars);
			                               	return ThreadDumpItemValue.exceedsMinimum(hint.getConsumerType(), hint.getValueRate() * 1000 * 1000) && hint.getImportance() > 0.05;
			                             }
		                             }
		                            );
		
	}
	


	/**
	 * Outputs the consumer type, urgency, thread and value increment of this hint. Useful for protocol.
	 */
	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
				
		result.append(String.format("Detected top consumer [type=%s, hintUrgency=%s]: ", 
				                     valueType.toString(),
				                     getUrgency()
				                   )
				     );
		
		ThreadDumpItem[] threadRun = getSummary().getThreadDumps().getThreadRun(threadRunIndex);
		int startIndex = getSummary().getThreadDumps().getThreadRunStartIndex(threadRun);

		// Describes the thread by its item at the start of its run, since a run may be null at
		// other dumps.
		result.append(toString(threadRun[startIndex]));
		result.append('\t');
		result.append("increment: ");
		result.append(ThreadDumpItemValue.toString(valueType, valueIncrease));
		
		return result.toString();
	}


	private final TopConsumerType valueType;
	private final int threadRunIndex; // index of the thread run associated with the top consumer in the thread dumps
	private final long valueBefore;
	private final long valueIncrease;
	private final double valueRate; // value increase rate
	private final long totalValueIncrease; // absolute change of total value
	private long[] values;
	private long[] avgValues;
	
	@Override
	public TopConsumerType getConsumerType() { return valueType; }


	@Override
	public int getThreadRunIndex() { return threadRunIndex; }


	@Override
	public long getValueIncrease() { return valueIncrease; }

	@Override
	public long getTotalIncrease() { return totalValueIncrease; }

	@Override
	public long[] getValues() { return values; }
	
	@Override
	public double getValueRate() { return valueRate; }
	
	@Override
	public long getValueBefore() { return valueBefore; }
	
	@Override
	public long[] getAvgValues() { return avgValues; }

	
}
