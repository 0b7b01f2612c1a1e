/*
 * A hash-set entry holding one fixed key and two replaceable values, self and total. Collectors
 * overwrite these through the setters as sums accumulate.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;

public class SelfAndTotalValueEntry<K, V> extends EntryHashSet.Entry<K> {

	/**
	 * The set finds entries by this key, so it is final.
	 */
	private final K key;
	private V self;
	private V total;
	
	protected SelfAndTotalValueEntry(K key, V self, V total) {
		this.key = key;
		this.self = self;
		this.total = total;
	}
	
	public V getSelf() {
		return this.self;
	}
	
	public V getTotal() {
		return this.total;
	}
	
	public void setSelf( V value ) {
		this.self = value;
	}
	
	public void setTotal( V value ) {
		this.total = value;
	}
	
	@Override
	public K getKey() {
		return this.key;
	}
}
