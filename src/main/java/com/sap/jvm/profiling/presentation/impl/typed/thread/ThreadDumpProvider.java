package com.sap.jvm.profiling.presentation.impl.typed.thread;

/**
 * A mixin interface for identifying providers for thread dumps.
 */
public interface ThreadDumpProvider {

	/**
	 * Resolve the number of threads present in the thread dump.
	 * 
	 * @return The number of threads
	 */
	long getNumThreads();

}
