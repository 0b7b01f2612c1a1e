/*
 * A plain rate quantity that wraps a single value in BaseQuantity and has no difference or
 * accumulation support.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class ElapsedTimePerSecond extends BaseQuantity {

	public ElapsedTimePerSecond(long elapsedTimePerSecond) {
		super(elapsedTimePerSecond);
	}
}
