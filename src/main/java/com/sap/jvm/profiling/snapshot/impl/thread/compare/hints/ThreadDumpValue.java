package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ResourceLeakType;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

/**
 * Per-ResourceLeakType access to per-dump counts, plus the rate limit and minimum spread used by
 * the leak hints.
 */
class ThreadDumpValue {
 
	/**
	 * Returns a function object to get a value (e.g. number of sockets in a thread dump).
	 *     
	 * @param type  resource type
	 * @return the function object that can used to receive a certain value 
	 */
	public static ValueGetter createGetter(ResourceLeakType type)
	{
		// Each getter reads one count for one dump index from the summary.
		switch(type)
		{
			case SOCKETS_OPEN:
			    return new ValueGetter()
			           {		    
						   @Override 
						   public double getValue(ThreadDumpsSummary summary, int dumpIndex) { return summary.getNumSocketsOpen(dumpIndex);  }
			
			           };
			case FILES_OPEN:
			   return new ValueGetter()
			          {
						  @Override
						  public double getValue(ThreadDumpsSummary summary, int dumpIndex) { return summary.getNumFilesOpen(dumpIndex); }
					  
					  };
			
			case NUM_THREADS:
			   return new ValueGetter()
			          {
						  @Override
						  public double getValue(ThreadDumpsSummary summary, int dumpIndex) { return summary.getNumThreads(dumpIndex); }
					  
					  };

			case NUM_LOCKED_THREADS:
			   return new ValueGetter()
			          {
						  @Override
						  public double getValue(ThreadDumpsSummary summary, int dumpIndex) { return summary.getNumBlockedThreads(dumpIndex); }
					  
					  };

			case NUM_IO_THREADS:
			   return new ValueGetter()
			          {
						  @Override
						  public double getValue(ThreadDumpsSummary summary, int dumpIndex) { return summary.getNumIOThreads(dumpIndex); }
					  
					  };
		}
			
		assert(false);
		throw new InternalError("unknown value type");
	}
	

	
	/**
	 * Gets the limit value increase (in units per seconds) above which the trend should be considered critical for the resource.
	 * 
	 * @param type resource type
	 * @return the limit in units per second
	 */
	public static double limitPerSecond(ResourceLeakType type)
	{
		switch(type)
		{
			case SOCKETS_OPEN:
			case FILES_OPEN:
			    return 1.0d / 60d;  // one socket / file per minute
			case NUM_THREADS:
				// Six threads per minute.
				return 1.0d / 10d;
			case NUM_LOCKED_THREADS:
			case NUM_IO_THREADS:
				return 1.0d / 5d; // 12 threads per minute are leaked...

		}
			
		assert(false);
		throw new InternalError("unknown value type");
		
	}
	
	
	/**
	 * Gets the minimum increase of a resource value. A hint regarding resource leaks may only be created if the
	 * increase of the resource leak indicator is higher.
	 */
	public static double lowerBound(ResourceLeakType type)
	{
		// Compared strictly against the max-minus-min spread of the values, not against the slope.
		switch(type)
		{
			case SOCKETS_OPEN:
			case FILES_OPEN:
			    return 50;
			case NUM_THREADS: 
			    return 50;
			case NUM_LOCKED_THREADS:
			case NUM_IO_THREADS:
				return 25;			
		}
			
		assert(false);
		throw new InternalError("unknown value type");
	}
	
	/**
	 * Gets a value of a thread dump from the summary.
	 */
	interface ValueGetter 
	{
		double getValue(ThreadDumpsSummary summary, int dumpIndex);
	}
	

	
	
	
}
