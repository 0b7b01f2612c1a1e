package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for all class statistic dumpers.
 * 
 */
public interface DumpClassStatisticTrace {

	/**
	 * Indicates whether a forces gc should be done to ensure no garbage is of the counted objects
	 * 
	 * @return true if a forced gc will be done before each dump
	 */
	public boolean forcedGc();
}
