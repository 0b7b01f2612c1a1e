/*
 * Holds how many threads of a thread dump were in each of five states (running, waiting, sleeping,
 * blocked, IO), plus a separate maximum thread number. getThreadsCount derives the total from the
 * five state counts. compareTo orders entries by those counts. read and write persist all six
 * values in one fixed order, so the two methods must change together.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class ThreadDumpThreadStates implements PersistableProviderEntry
{
	
	private long threadStateRunning;
	private long threadStateWaiting;
	private long threadStateSleeping;
	private long threadStateBlocked;
	private long threadStateIO;
	
	/**
	 * Stored and persisted only; it is part of neither getThreadsCount nor compareTo.
	 */
	private int maxNumThreads;
	
	public ThreadDumpThreadStates(long threadStateRunning,
								  long threadStateWaiting,
								  long threadStateSleeping,
								  long threadStateBlocked,
								  long threadStateIO,
								  int maxNumThreads)
	{
		this.threadStateRunning  = threadStateRunning;
		this.threadStateWaiting  = threadStateWaiting;
		this.threadStateSleeping = threadStateSleeping;
		this.threadStateBlocked  = threadStateBlocked;
		this.threadStateIO       = threadStateIO;
		this.maxNumThreads       = maxNumThreads;
	}
	
	/**
	 * Sums only the five state counts, e.g. 3 running, 2 waiting, 0 sleeping, 1 blocked and 4 IO
	 * give 10, whatever maxNumThreads holds.
	 */
	public long getThreadsCount() { return threadStateBlocked + threadStateIO + threadStateRunning + threadStateSleeping + threadStateWaiting; }
	
	public long getThreadStateRunning()  { return threadStateRunning;  }
	public long getThreadStateWaiting()  { return threadStateWaiting;  }
	public long getThreadStateSleeping() { return threadStateSleeping; }
	public long getThreadStateBlocked()  { return threadStateBlocked;  }
	public long getThreadStateIO()       { return threadStateIO;       }
	
	public int getMaxNumThreads() { return maxNumThreads; }
	
	//--------------------------------------------------------------------------
	// ProviderEntry
	//--------------------------------------------------------------------------
	
	// compares the state counts in the order running, sleeping, IO, blocked, waiting
	public int compareTo(ProviderEntry entry, EntryContext entryContext)
	{
		// The cast throws ClassCastException if the entry is not a ThreadDumpThreadStates.
		ThreadDumpThreadStates other = (ThreadDumpThreadStates)entry;
		long result;
		
		// Each later field is compared only when all earlier differences are zero, so running
		// outweighs every other count.
		result = threadStateRunning - other.threadStateRunning;
		if (result == 0) {
			result = threadStateSleeping - other.threadStateSleeping;
			if (result == 0) {
				result  = threadStateIO - other.threadStateIO;
				if (result == 0) {
					result  = threadStateBlocked - other.threadStateBlocked;
					if (result == 0) {
						result  = threadStateWaiting - other.threadStateWaiting;
					}
				}
			}
		}
		
		// The long difference is reduced to its sign so it fits the int result, e.g. running 10
		// versus 7 gives 3, which returns 1.
		if (result != 0) {
			return result > 0L ? 1 : -1;
		}
		return 0;
	}
	
	//--------------------------------------------------------------------------
	// PersistableProviderEntry
	//--------------------------------------------------------------------------
	
	public PersistableProviderEntry read(com.sap.jvm.profiling.resource.ResourceReader reader) throws java.io.IOException
	{
		// Java evaluates arguments left to right, so the reads consume values in the constructor's
		// parameter order: five int64 counts, then the int32 maximum. This matches write.
		return new ThreadDumpThreadStates(reader.readInt64(),
										  reader.readInt64(),
										  reader.readInt64(),
										  reader.readInt64(),
										  reader.readInt64(),
										  reader.readInt32());
	}
	
	/**
	 * The write order (running, waiting, sleeping, blocked, IO, then the maximum) is the on-disk
	 * layout read expects; it differs from the comparison order.
	 */
	public void write(com.sap.jvm.profiling.resource.ResourceWriter writer) throws java.io.IOException
	{
		writer.writeInt64(threadStateRunning);
		writer.writeInt64(threadStateWaiting);
		writer.writeInt64(threadStateSleeping);
		writer.writeInt64(threadStateBlocked);
		writer.writeInt64(threadStateIO);
		
		writer.writeInt32(maxNumThreads);
	}
}
