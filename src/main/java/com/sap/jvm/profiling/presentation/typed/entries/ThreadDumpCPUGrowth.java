/*
 * All behavior comes from BaseQuantity. This class only fixes the type parameter and overrides
 * create, so new instances are of this type and not a base one.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * CPU time a thread used between its thread dumps.
 */
public class ThreadDumpCPUGrowth extends BaseQuantity<ThreadDumpCPUGrowth> {

	/**
	 * DiffEntryUtils finds this by reflection, so the field name must stay PROTOTYPE.
	 */
	public static final ThreadDumpCPUGrowth PROTOTYPE = new ThreadDumpCPUGrowth();

	@Override
	protected ThreadDumpCPUGrowth create() {
		return new ThreadDumpCPUGrowth();
	}

}
