package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;

/**
 * Core interface for all hprof dump tracers.
 * 
 */
public interface HprofDumpTrace {

	/**
	 * Returns the associated dump properties.
	 * 
	 * @return the associated dump properties
	 */
	public HprofDumpProperties getProperties();

	/**
	 * Returns a value indicating whether a forced gc is done first.
	 * 
	 * @return true if forced gc is done first; otherwise false
	 */
	public boolean forcedGc();
}
