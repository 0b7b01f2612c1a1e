/*
 * Accumulates three values for each key: a self value, a total value and an other value of a
 * separate type O, each combined with getSum. It also keeps a grand total for each of the two
 * types. Separate empty values seed new entries, so a key first seen through one add method starts
 * with empty values in its other fields. fillStatistic passes keys, selfs and totals to
 * initSelfAndTotal, then passes the other values to initOther, all in one shared entry order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class SelfTotalAndOtherValueStatisticCollector<K, V extends Value<V>, O extends Value<O>> {

	private final EntryHashSet<K> set;
	private V total;
	private O totalOther;
	/**
	 * These two seeds are stored directly in every new entry for fields not yet added, and they
	 * also start the grand totals.
	 */
	private final V empty;
	private final O emptyOther;
	private EntrySorter<K> sorter;
	
	public SelfTotalAndOtherValueStatisticCollector(V empty, O emptyOther) {
		this.set = new EntryHashSet<K>();
		this.total = empty;
		this.totalOther = emptyOther;
		this.empty = empty;
		this.emptyOther = emptyOther;
	}
	
	public void setSorter(EntrySorter<K> sorter) {
		this.sorter = sorter;
	}
	
	public void addSelf(K key, V value) {
		SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>)this.set.get(key);
		if (curr == null) {
			// A key first seen here gets the given self, an empty total and an empty other.
			curr = new SelfTotalAndOtherValueEntry<K,V,O>(key, value, empty, emptyOther);
			this.set.add(curr);
		} else {
			curr.setSelf(curr.getSelf().getSum(value));
		}
	}
	
	public void addTotal(K key, V value) {
		SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>)this.set.get(key);
		if (curr == null) {
			curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, empty, value, emptyOther);
			this.set.add(curr);
		} else {
			curr.setTotal(curr.getTotal().getSum(value));
		}
	}
	
	/**
	 * A new entry made here starts with empty self and total. Example: addOther(k, a) then
	 * addOther(k, b) leaves other as a summed with b.
	 */
	public void addOther(K key, O otherToAdd) {
		SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>)this.set.get(key);
		if (curr == null) {
			curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, empty, empty, otherToAdd);
			this.set.add(curr);
		} else {
			curr.setOther(curr.getOther().getSum(otherToAdd));
		}
	}
	
	/**
	 * Updates only the two grand totals. Per-key values and grand totals are fed separately.
	 */
	public void add(V value, O otherToAdd) {
		this.total = this.total.getSum(value);
		this.totalOther = this.totalOther.getSum(otherToAdd);
	}
	
	public void add(SelfTotalAndOtherValueStatisticCollector<K, V, O> other) {
		if (other == this) {
			return; // We don't need to add ourselves to us
		}
		// Each key is passed through all three per-key add methods, so new keys get entries and
		// existing ones are summed field by field.
		EntryHashSet.Entry<K>[] entries = other.set.toArray();
		for (EntryHashSet.Entry<K> rawEntry : entries) {
			SelfTotalAndOtherValueEntry<K, V, O> entry = (SelfTotalAndOtherValueEntry<K, V, O>)rawEntry;
			this.addSelf(entry.getKey(), entry.getSelf());
			this.addTotal(entry.getKey(), entry.getTotal());
			this.addOther(entry.getKey(), entry.getOther());
		}
		// The grand totals are merged after the entries. They come from the other collector's own
		// totals, not from its entries.
		this.total = this.total.getSum(other.total);
		this.totalOther = this.totalOther.getSum(other.totalOther);
	}
	
	public void fillStatistic(SelfTotalAndOtherValueStatisticImpl<K,V,O> statistic) {
		EntryHashSet.Entry<K>[] entries = this.set.toArray();
		if (this.sorter != null) {
			this.sorter.sort(entries);
		}
		SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
		// The lists stay parallel: index i in keys, others, selfs and totals all belong to the
		// same entry.
		SplitArrayObject<O> others = new SplitArrayObject<O>(0);
		SplitArrayObject<V> selfs = new SplitArrayObject<V>(0);
		SplitArrayObject<V> totals = new SplitArrayObject<V>(0);
		for (int i=0; i < entries.length; i++) {
			SelfTotalAndOtherValueEntry<K, V, O> entry = (SelfTotalAndOtherValueEntry<K, V, O>)entries[i];
			keys.add(entry.getKey());
			others.add(entry.getOther());
			selfs.add(entry.getSelf());
			totals.add(entry.getTotal());
			// Each slot is cleared once copied, so the array drops its references as the loop
			// runs.
			entries[i] = null;
		}
		entries = null;
		statistic.initSelfAndTotal(keys.asList(), selfs.asList(), totals.asList(), this.total);
		statistic.initOther(others.asList(), this.totalOther);
	}

}
