/*
 * Accumulates a self value and a total value for each key in a hash set of entries, plus a
 * separate grand total fed only by add(V) and by merges. Values are combined with getSum, starting
 * from the empty value given to the constructor. fillStatistic exports the entries as parallel
 * lists of keys, selfs and totals, ordered by the sorter if one is set, together with the grand
 * total.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class SelfAndTotalValueStatisticCollector<K, V extends Value<V>> {

	private final EntryHashSet<K> set;
	private V total;
	/**
	 * Stored as the starting self or total of a new entry whose other side has not been added yet.
	 */
	private final V empty;
	private EntrySorter<K> sorter;
	
	/**
	 * Generic constructor, we use the passed in empty value object as an internal
	 * implementation detail to always perform addition on objects with the same type
	 * 
	 * @param empty
	 */
	public SelfAndTotalValueStatisticCollector(V empty) {
		this.set = new EntryHashSet<K>();
		this.total = empty;
		this.empty = empty;
	}
	
	public void setSorter(EntrySorter<K> sorter) {
		this.sorter = sorter;
	}
	
	/**
	 * Example: addSelf(k, 3) then addSelf(k, 4) leaves self as 3 summed with 4, and total still at
	 * the empty value.
	 */
	public void addSelf(K key, V value) {
		SelfAndTotalValueEntry<K, V> curr = (SelfAndTotalValueEntry<K, V>)this.set.get(key);
		if (curr == null) {
			curr = new SelfAndTotalValueEntry<K, V>(key, value, empty);
			this.set.add(curr);
		} else {
			curr.setSelf(curr.getSelf().getSum(value));
		}
	}
	
	public void addTotal(K key, V value) {
		SelfAndTotalValueEntry<K, V> curr = (SelfAndTotalValueEntry<K, V>)this.set.get(key);
		if (curr == null) {
			curr = new SelfAndTotalValueEntry<K, V>(key, empty, value);
			this.set.add(curr);
		} else {
			curr.setTotal(curr.getTotal().getSum(value));
		}
	}
	
	/**
	 * Only the grand total changes here; no per-key entry is touched.
	 */
	public void add(V value) {
		this.total = this.total.getSum(value);
	}
	
	public void add(SelfAndTotalValueStatisticCollector<K, V> other) {
		// Merging a collector into itself returns at once and leaves its values unchanged.
		if (other == this) {
			return;
		}
		// Each key goes through addSelf and addTotal, so keys new to this collector get fresh
		// entries and keys it already has are summed.
		EntryHashSet.Entry<K>[] entries = other.set.toArray();
		for (EntryHashSet.Entry<K> rawEntry : entries) {
			SelfAndTotalValueEntry<K,V> entry = (SelfAndTotalValueEntry<K, V>)rawEntry;
			this.addSelf(entry.getKey(), entry.getSelf());
			this.addTotal(entry.getKey(), entry.getTotal());
		}
		this.total = this.total.getSum(other.total);
	}
	
	public void fillStatistic(SelfAndTotalValueStatisticImpl<K,V> statistic) {
		EntryHashSet.Entry<K>[] entries = this.set.toArray();
		if (this.sorter != null) {
			this.sorter.sort(entries);
		}
		SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
		SplitArrayObject<V> selfs = new SplitArrayObject<V>(0);
		SplitArrayObject<V> totals = new SplitArrayObject<V>(0);
		// Index i in keys, selfs and totals describes the same entry, in sorter order or otherwise
		// in the order toArray gives.
		for (int i=0; i < entries.length; i++) {
			SelfAndTotalValueEntry<K, V> entry = (SelfAndTotalValueEntry<K, V>)entries[i];
			keys.add(entry.getKey());
			selfs.add(entry.getSelf());
			totals.add(entry.getTotal());
			// Each slot is cleared once copied, so the array drops its references as the loop
			// runs.
			entries[i] = null;
		}
		entries = null;
		statistic.initSelfAndTotal(keys.asList(), selfs.asList(), totals.asList(), this.total);
	}
}
