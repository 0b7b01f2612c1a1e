/*
 * Sums sampled time per stack trace index. create feeds each sample from PerformanceValueIterator
 * into add, which gives each new stack a logical index in order of first appearance and keeps both
 * per-stack sums and a running total. The reading constructor rebuilds this state from the stream
 * that write produces, and write emits entries in logical order through a StackIteratorImpl.
 * Iterators copy entries block by block into local stores, and several iterators can share one
 * base iterator to divide the entries among them.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.StackIterator;
import com.sap.jvm.profiling.snapshot.tbs.StackStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.util.pair.IntPair;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

public final class StackStatisticImpl extends AbstractResource implements StackStatistic
{
	private static final int VERSION = 2;

	/**
	 * Maps a stack index to its logical index, where 0 means not seen; logicalIndexToStackIndexMap
	 * is the inverse, and both logical arrays leave slot 0 unused.
	 */
	private final SplitArray32 stackIndexToLogicalIndexMap;
	private final SplitArray32 logicalIndexToStackIndexMap;
	private final SplitArrayObject<TimeAndDist> logicalIndexToTime;
	private TimeAndDist totalTime;
	private int nrOfEntries;
	
	public StackStatisticImpl(ResourceName name)
	{
		super(name);
		
		stackIndexToLogicalIndexMap = new SplitArray32();
		logicalIndexToStackIndexMap = new SplitArray32();
		logicalIndexToTime = new SplitArrayObject<TimeAndDist>(0);
		
		totalTime = SimpleTimeAndDist.EMPTY;
	}

	public StackStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
	{
		this(name);
		
		// The format is the version, the entry count, then for each entry a stack index followed
		// by its TimeAndDist.
		reader.readVersion(VERSION);
		int readNrOfEntries = reader.readInt32();
		
		reporter.setWork(I18n.___2("Reading the stack statistic ... (<%> %)"), readNrOfEntries);	
		for (long i = 0; i < readNrOfEntries; i += 1)
		{
			reporter.reportNextOrThrow();
			
			int stackIndex = reader.readInt32();
			TimeAndDist time = new SimpleTimeAndDist(reader);
			// Entries arrive in logical order, so adding them again reproduces the logical indices
			// that write used.
			add(stackIndex, time);
		}
		assert(nrOfEntries == readNrOfEntries);
		finish();
	}

	public static Resource create(ResourceName name, ProgressReporter reporter) throws OperationCanceledException, IOException
	{
		PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter, I18n.___2("Analyzing the samples ... (<%> %)"));
			
		StackStatisticImpl result = new StackStatisticImpl(name);
		while (it.next())
		{
			result.add(it.getStackTraceIndex(), it.getValue());
		}
		result.finish();
		
		return result;
	}
	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException 
	{
		writer.writeVersion(VERSION);
		writer.writeInt32(nrOfEntries);
		
		// A single iterator visits every logical index from 1 upward, which yields exactly
		// nrOfEntries entries.
		StackIteratorImpl it = getIterators(1)[0];
		
		reporter.setWork(I18n.___2("Writing the stack statistic ... (<%> %)"), nrOfEntries);
		for (int i = 0; i < nrOfEntries; ++i)
		{
			reporter.reportNextOrThrow();

			boolean hasNext = it.next();
			assert(hasNext);
			
			writer.writeInt32(it.getStackIndex());
			it.getTimeAndDist().write(writer);
		}
	}

	@Override
	public long calculateWriteWork() 
	{
		return nrOfEntries;
	}

	/**
	 * Example: samples for stacks 7, 3, 7 in turn give stack 7 logical index 1 and stack 3 logical
	 * index 2. The second sample of 7 is summed into slot 1, leaving nrOfEntries at 2.
	 */
	private void add(int stackIndex, TimeAndDist time)
	{
		totalTime = totalTime.getSum(time);
		
		// Grows the map so that stackIndex is a valid position before it is read.
		stackIndexToLogicalIndexMap.resize(stackIndex + 1);
		int logicalIndex = stackIndexToLogicalIndexMap.get(stackIndex);
			
		// logical indices start at 1, so 0 marks a stack not seen yet
		if (logicalIndex == 0)
		{
			++nrOfEntries;
			logicalIndex = nrOfEntries;
			stackIndexToLogicalIndexMap.set(stackIndex, logicalIndex);
			logicalIndexToStackIndexMap.resize(nrOfEntries + 1);
			// New time slots start as SimpleTimeAndDist.EMPTY so the sum below has a starting
			// value.
			logicalIndexToTime.resize(nrOfEntries + 1, SimpleTimeAndDist.EMPTY);
			logicalIndexToStackIndexMap.set(logicalIndex, stackIndex);
		}
		
		logicalIndexToTime.set(logicalIndex, logicalIndexToTime.get(logicalIndex).getSum(time));
	}

	private void finish()
	{
	}
	
	public long getNrOfEntries()
	{
		return nrOfEntries;
	}
	
	/**
	 * The first iterator is its own base and the others share it, so together they cover each
	 * entry once instead of each seeing all of them.
	 */
	public StackIteratorImpl[] getIterators(int nrOfIterators)
	{
		assert(nrOfIterators > 0);
		
		StackIteratorImpl[] result = new StackIteratorImpl[nrOfIterators];
			
		StackIteratorImpl baseIterator = new StackIteratorImpl(this, null);
		result[0] = baseIterator;
		for (int i = 1; i < nrOfIterators; ++i)
		{
			result[i] = new StackIteratorImpl(this, baseIterator);
		}
		
		return result;
	}

	public long getSize()
	{
		return nrOfEntries;
	}
	
	public TimeAndDist getTimeAndDist()
	{
		assert(totalTime != null);
		return totalTime;
	}
	
	public ResourceName[] getDependents()
	{
		return null;
	}
	
	public boolean isModifiable()
	{
		return false;
	}

	/**
	 * Copies up to maxToAdd entries into the arrays from position offset, starting at logical
	 * index startIndex, and returns the count copied and the next logical index. With 20000
	 * entries and blocks of 8192, successive calls return (8192, 8193), (8192, 16385), (3616,
	 * 20001), then (0, 20001).
	 */
	private IntPair getFromStackTraceArray(
		int startIndex, 
		int maxToAdd, 
		int offset, 
		int[] stackIndices, 
		TimeAndDist[] times)
	{
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		
		// Logical indices run from 1 to nrOfEntries, so the loop stops before nrOfEntries + 1.
		int maxIndex = nrOfEntries + 1;
	
		for (int i = startIndex; i < maxIndex; ++i)
		{
			stackIndices[currOffset] = logicalIndexToStackIndexMap.get(i);
			times[currOffset] = logicalIndexToTime.get(i);
			++currOffset;
			
			if (--leftToAdd == 0)
			{
				return new IntPair(maxToAdd, i + 1);
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	public final static class StackIteratorImpl implements StackIterator
	{
		private final static int STORE_SIZE = 8 * 1024;
		
		private final StackStatisticImpl statistic;
		private long nrOfEntries;
		private final StackIteratorImpl baseIterator;
		private int stackTraceIndex;
		private final int[] stackStore;
		private final TimeAndDist[] timeStore;
		private int storeIndex;
		private int maxStoreIndex;
		private boolean isValid;
		
		public StackIteratorImpl(StackStatisticImpl statistic, StackIteratorImpl baseIterator)
		{
			this.statistic = statistic;
			stackStore = new int[STORE_SIZE];
			timeStore = new TimeAndDist[STORE_SIZE];

			// Slots start as EMPTY rather than null until a refill fills them.
			for (int i = 0; i < STORE_SIZE; ++i)
			{
				timeStore[i] = SimpleTimeAndDist.EMPTY;
			}

			if (baseIterator == null)
			{
				this.baseIterator = this;
			}
			else
			{
				this.baseIterator = baseIterator;
			}
			
			maxStoreIndex = 0;
			isValid = true;
			// The shared read position starts at 1 because logical index 0 is unused.
			stackTraceIndex = 1;
		}

		public int getStackIndex() 
		{
			assert(isValid);
			
			return stackStore[storeIndex];
		}
		
		public boolean next() 
		{
			// storeIndex and maxStoreIndex both start at 0, so the first call goes straight to a
			// refill, which resets storeIndex to 0.
			++storeIndex;
			
			if (storeIndex < maxStoreIndex)
			{
				return true;
			}
			else
			{
				// refill the local store; iterators sharing a base iterator split the entries among them
				synchronized (baseIterator) 
				{
					// This runs under the lock on the base iterator, so claiming a block and
					// advancing the shared position happen as one step, and no two sharing
					// iterators copy the same entries.
					storeIndex = 0;
					IntPair result = statistic.getFromStackTraceArray(baseIterator.stackTraceIndex, STORE_SIZE, 0, stackStore, timeStore);
					
					maxStoreIndex = result.getFirst();
					baseIterator.stackTraceIndex = result.getSecond();
					// The base iterator counts the entries handed to every iterator that shares
					// it; getProgress reports this count against the total from getMaxProgress.
					baseIterator.nrOfEntries += maxStoreIndex;
					
					if (maxStoreIndex > 0)
					{
						return true;
					}
				}
			}
			return false;
		}

		public long getProgress() 
		{
			return baseIterator.nrOfEntries;
		}

		public long getMaxProgress() 
		{
			return statistic.nrOfEntries;
		}

		public TimeAndDist getTimeAndDist()
		{
			assert(isValid);
			
			return timeStore[storeIndex];
		}
	}
}
