/*
 * Accumulates per-key self and total values plus a separate grand total, then copies them into a
 * SelfAndTotalValueStatisticImpl. Entries live in an EntryHashSet keyed by K. The first addSelf or
 * addTotal for a key creates the entry with the other field set to the empty seed, and later calls
 * replace the field with its getSum. The grand total is changed only by the add overloads and is
 * never derived from per-key values. The optional sorter must be set before fillStatistic, which
 * should run after all adds.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class SelfAndTotalValueStatisticCollector<K, V extends Value<V>> {
  private final EntryHashSet<K> set = new EntryHashSet<K>();
  private V total;
  /**
   * The same instance seeds the grand total and the missing field of every new entry.
   */
  private final V empty;
  private EntrySorter<K> sorter;

  public SelfAndTotalValueStatisticCollector(final V empty) {
    this.total = empty;
    this.empty = empty;
  }

  public void setSorter(EntrySorter<K> sorter) {
    this.sorter = sorter;
  }
  
  public void addSelf(final K key, final V value) {
    SelfAndTotalValueEntry<K, V> curr = (SelfAndTotalValueEntry<K, V>) set.get(key);
    if (curr == null) {
      curr = new SelfAndTotalValueEntry<K, V>(key, value, this.empty);
      set.add(curr);
    } else {
      // getSum's result is stored back, so the entry holds the running sum.
      curr.setSelf(curr.getSelf().getSum(value));
    }
  }
  
  public void addTotal(final K key, final V value) {
    SelfAndTotalValueEntry<K, V> curr = (SelfAndTotalValueEntry<K, V>) set.get(key);
    if (curr == null) {
      curr = new SelfAndTotalValueEntry<K, V>(key, this.empty, value);
      set.add(curr);
    } else {
      curr.setTotal(curr.getTotal().getSum(value));
    }
  }
    
  public void add(final V value) {
    this.total = this.total.getSum(value);
  }

  public void add(final SelfAndTotalValueStatisticCollector<K, V> other) {
    // Merging a collector into itself is a no-op, because adding its own entries would change them
    // while they are being read and double the values.
    if (other == this) {
      return;
    }
    
    for (EntryHashSet.Entry rawEntry : other.set.toArray()) {
      @SuppressWarnings("unchecked")
      SelfAndTotalValueEntry<K, V> entry = (SelfAndTotalValueEntry<K, V>) rawEntry;
      // Each of the other collector's entries is summed into the matching key here or creates a
      // new one, so keys present in both end up with combined self and total values.
      addSelf(entry.getKey(), entry.getSelf());
      addTotal(entry.getKey(), entry.getTotal());
    }
    
    this.total = this.total.getSum(other.total);
  }

  @SuppressWarnings("unchecked")
  public void fillStatistic(SelfAndTotalValueStatisticImpl<K, V> statistic) {
    EntryHashSet.Entry[] entries = set.toArray();
    if (sorter != null) {
      // Sorting happens in place on the array copy. Without a sorter, the list order is whatever
      // order the hash set returns.
      sorter.sort(entries);
    }
    
    SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
    SplitArrayObject<V> selfs = new SplitArrayObject<V>(0);
    SplitArrayObject<V> totals = new SplitArrayObject<V>(0);
    for (int i = 0; i < entries.length; ++i) {
      final SelfAndTotalValueEntry<K, V> entry = (SelfAndTotalValueEntry<K, V>) entries[i];

      keys.add(entry.getKey());
      selfs.add(entry.getSelf());
      totals.add(entry.getTotal());

      // Clearing each slot lets finished entries be released while the lists are still growing.
      entries[i] = null; // GC
    }
    entries = null; // GC
    // The three lists are parallel: index i of keys, selfs and totals describes the same key.
    statistic.initSelfAndTotal(keys.asList(), selfs.asList(), totals.asList(), this.total);
  }
}
