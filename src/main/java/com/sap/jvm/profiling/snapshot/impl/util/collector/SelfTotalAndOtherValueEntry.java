/*
 * An entry that adds a third value of its own type O, kept and replaced beside self and total.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

public class SelfTotalAndOtherValueEntry<K, V, O> extends
		SelfAndTotalValueEntry<K, V> {

	private O other;
	
	protected SelfTotalAndOtherValueEntry(K key, V self, V total, O other) {
		super(key, self, total);
		this.other = other;
	}
	
	public O getOther() {
		return this.other;
	}
	
	public void setOther(O other) {
		this.other = other;
	}

}
