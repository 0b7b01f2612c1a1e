package com.sap.jvm.profiling.presentation.typed;

/**
 * Descriptor for the "best" unit when showing quantity.
 *
 */
public enum NrOfBytesFormat {
	/** Use best unit per column. This results in a column-specific unit. */
	BEST_UNIT,
	/** Use best unit in this view. This results in a unit that is column independant
	 *  but still depends on the domain of data. */
	BEST_GLOBAL_UNIT,
	/** Show the number of bytes without any unit. */
	NO_UNIT,
	/** Always use "KB" as unit when showing byte quantity. */
	ALWAYS_KB,
	/** Always use "MB" as unit when showing byte quantity. */
	ALWAYS_MB,
	/** Always use "GB" as unit when showing byte quantity. */
	ALWAYS_GB,
	/** Always use "TB" as unit when showing byte quantity. */
	ALWAYS_TB,
	/** Always use "PB" as unit when showing byte quantity. */
	ALWAYS_PB;
}
