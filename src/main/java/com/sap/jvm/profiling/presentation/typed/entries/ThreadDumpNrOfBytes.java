/*
 * All behavior comes from BaseQuantity. This class only fixes the type parameter and overrides
 * create, so new instances are of this same type and not a base one.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Bytes of file or socket I/O a thread did between its thread dumps.
 */
public class ThreadDumpNrOfBytes extends BaseQuantity<ThreadDumpNrOfBytes> {

	/**
	 * DiffEntryUtils finds this by reflection, so the field name must stay PROTOTYPE.
	 */
	public static final ThreadDumpNrOfBytes PROTOTYPE = new ThreadDumpNrOfBytes();

	@Override
	protected ThreadDumpNrOfBytes create() {
		return new ThreadDumpNrOfBytes();
	}

}
