/*
 * Typed duration quantity; create supplies fresh Duration instances to the generic BaseQuantity
 * base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class Duration extends BaseQuantity<Duration> {

	public static final Duration PROTOTYPE = new Duration();

	@Override
	protected Duration create() {
		return new Duration();
	}
}
