/*
 * Sum modes for self and total values; the combined mode answers true to both queries.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

public enum SumBehavior {

	SUM_NONE, SUM_SELF, SUM_TOTAL, SUM_SELF_AND_TOTAL;

	public boolean sumSelf() {
		return this == SUM_SELF || this == SUM_SELF_AND_TOTAL;
	}

	public boolean sumTotal() {
		return this == SUM_TOTAL || this == SUM_SELF_AND_TOTAL;
	}
}
