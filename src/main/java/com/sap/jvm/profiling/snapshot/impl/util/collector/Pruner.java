/*
 * Decides whether a tree node is dropped, judged from its value, its parent's value and the total.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.util.Value;

public interface Pruner<V extends Value<V>> {

	public boolean shouldPrune(V curr, V parent, V totalSum);
	
}
