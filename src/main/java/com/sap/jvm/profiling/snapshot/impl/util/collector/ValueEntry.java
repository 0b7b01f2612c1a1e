/*
 * Pairs a key fixed at construction with a value that setValue replaces in place, so a total can
 * be updated without creating a new entry; getKey answers the key that EntryHashSet.Entry asks
 * for.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;

/**
 * Per-key accumulator of a value statistic: the key is fixed, the value is replaced by its running
 * sum.
 */
public class ValueEntry<K, V> extends EntryHashSet.Entry<K> {

	private final K key;
	private V value;

	protected ValueEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public V getValue() {
		return this.value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	@Override
	public K getKey() {
		return this.key;
	}
}
