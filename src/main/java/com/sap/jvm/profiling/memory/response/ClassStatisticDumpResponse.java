package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used to pass back the response elements in case of
 * <code>DumpClassStatisticCommand</code>. If the GC was not requested in the
 * <code>DumpClassStatisticCommand</code> the maximum class statistic sizes are
 * returned instead.
 * </p>
 */
public interface ClassStatisticDumpResponse extends Response {

	/**
	 * <p>
	 * Return the name of the entity (file) to which the class statistics were
	 * written.
	 * </p>
	 * 
	 * @return the name of the entity (file) to which the class statistics were
	 *         written
	 */
	public String getName();

	/**
	 * <p>
	 * Return if a GC for the dump was requested.
	 * </p>
	 * 
	 * @return if a GC for the dump was requested
	 */
	public boolean forceGcRequested();

	/**
	 * <p>
	 * Return the high-watermark measured for the size in bytes of the young generation space
	 * if GC was not requested.
	 * </p>
	 * 
	 * @return the high-watermark measured for the size in bytes of the young generation space
	 *         if GC was not requested, -1 otherwise
	 */
	public long getMaxYoungGenSize();
	
	/**
	 * <p>
	 * Return the high-watermark measured for the size in bytes of the old generation space
	 * if GC was not requested.
	 * </p>
	 * 
	 * @return the high-watermark measured for the size in bytes of the old generation space
	 *         if GC was not requested, -1 otherwise
	 */
	public long getMaxOldGenSize();
	
	/**
	 * <p>
	 * Return the high-watermark measured for the size in bytes of the permanent generation space
	 * if GC was not requested.
	 * </p>
	 * 
	 * @return the high-watermark measured for the size in bytes of the permanent generation space
	 *         if GC was not requested, -1 otherwise
	 */	
	public long getMaxPermGenSize();
	
}
