/*
 * Accumulates one value per key in a hash set of entries, summing repeats with getSum, and keeps a
 * separate total fed only by add(V) and by merges. fillStatistic exports the keys and values as
 * parallel lists, ordered by the sorter if one is set, together with that total.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class ValueStatisticCollector<K, V extends Value<V>> {

	private final EntryHashSet<K> set;
	private V total;
	private EntrySorter<K> sorter;
	
	public ValueStatisticCollector(V empty) {
		this.set = new EntryHashSet<K>();
		// The empty value seeds only the total; each entry starts from the first value added for
		// its key.
		this.total = empty;
	}
	
	public void setSorter(EntrySorter<K> sorter) {
		this.sorter = sorter;
	}
	
	/**
	 * Example: add(k, 2) creates an entry holding 2, and a later add(k, 5) replaces it with 2
	 * summed with 5.
	 */
	public void add(K key, V value) {
		ValueEntry<K, V> curr = (ValueEntry<K, V>)this.set.get(key);
		if (curr == null) {
			curr = new ValueEntry<K, V>(key, value);
			this.set.add(curr);
		} else {
			curr.setValue(curr.getValue().getSum(value));
		}
	}
	
	public void add(V value) {
		this.total = this.total.getSum(value);
	}
	
	public void add(ValueStatisticCollector<K, V> other) {
		// Merging a collector into itself returns at once and leaves its values unchanged.
		if (other == this) {
			return;
		}
		EntryHashSet.Entry<K>[] entries = other.set.toArray();
		for (EntryHashSet.Entry<K> rawEntry : entries) {
			ValueEntry<K,V> entry = (ValueEntry<K, V>)rawEntry;
			this.add(entry.getKey(), entry.getValue());
		}
		this.total = this.total.getSum(other.total);
	}
	
	public void fillStatistic(ValueStatisticImpl<K,V> statistic) {
		EntryHashSet.Entry<K>[] entries = this.set.toArray();
		if (this.sorter != null) {
			this.sorter.sort(entries);
		}
		SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
		SplitArrayObject<V> values = new SplitArrayObject<V>(0);
		// Index i in keys and values describes the same entry; each array slot is cleared once
		// copied.
		for (int i=0; i < entries.length; i++) {
			ValueEntry<K, V> entry = (ValueEntry<K, V>)entries[i];
			keys.add(entry.getKey());
			values.add(entry.getValue());
			entries[i] = null;
		}
		entries = null;
		statistic.initValues(keys.asList(), values.asList(), this.total);
	}
}
