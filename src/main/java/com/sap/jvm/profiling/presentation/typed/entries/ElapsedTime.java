/*
 * Typed elapsed-time quantity; create hands the generic BaseQuantity base a fresh ElapsedTime on
 * each call.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class ElapsedTime extends BaseQuantity<ElapsedTime> {

	public static final ElapsedTime PROTOTYPE = new ElapsedTime();

	@Override
	protected ElapsedTime create() {
		return new ElapsedTime();
	}

}
