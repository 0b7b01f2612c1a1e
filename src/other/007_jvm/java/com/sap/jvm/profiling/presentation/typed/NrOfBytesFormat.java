package com.sap.jvm.profiling.presentation.typed;

/**
 * number of bytes rendering formats
 *
 */
public enum NrOfBytesFormat {
	/**
	 * BEST_UNIT is the default chosen by RendererThemeSpec.
	 */
	BEST_UNIT,
	BEST_GLOBAL_UNIT,
	NO_UNIT,
	ALWAYS_KB,
	ALWAYS_MB,
	ALWAYS_GB
}
