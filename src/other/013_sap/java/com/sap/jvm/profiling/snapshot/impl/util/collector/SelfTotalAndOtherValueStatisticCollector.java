/*
 * Accumulates, per key, self and total values of type V and a third "other" value of its own type
 * O, together with separate grand totals for V and O, and then copies everything into a
 * SelfTotalAndOtherValueStatisticImpl. Entries live in an EntryHashSet keyed by K. The first
 * addSelf, addTotal or addOther for a key creates the entry with its remaining fields set to the
 * empty seeds, and later calls replace a field with its getSum. The grand totals change only
 * through the add overloads. The optional sorter must be set before fillStatistic, which should
 * run after all adds.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class SelfTotalAndOtherValueStatisticCollector<K, V extends Value<V>, O extends Value<O>> {
  private final EntryHashSet<K> set = new EntryHashSet<K>();
  private V total;
  private O totalOther;
  private final V empty;
  /**
   * The seed for the "other" field of new entries and for totalOther, kept apart from empty
   * because O and V may differ.
   */
  private final O emptyOther;
  private EntrySorter<K> sorter;

  public SelfTotalAndOtherValueStatisticCollector(final V empty, final O emptyOther) {
    this.total = empty;
    this.totalOther = emptyOther;
    this.empty = empty;
    this.emptyOther = emptyOther;
  }

  public void setSorter(EntrySorter<K> sorter) {
    this.sorter = sorter;
  }
  
  public void addSelf(final K key, final V value) {
    SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>) set.get(key);
    if (curr == null) {
      curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, value, this.empty, this.emptyOther);
      set.add(curr);
    } else {
      curr.setSelf(curr.getSelf().getSum(value));
    }
  }
  
  public void addTotal(final K key, final V value) {
    SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>) set.get(key);
    if (curr == null) {
      curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, this.empty, value, this.emptyOther);
      set.add(curr);
    } else {
      curr.setTotal(curr.getTotal().getSum(value));
    }
  }
  
  public void addOther(final K key, final O otherToAdd) {
    SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>) set.get(key);
    if (curr == null) {
      // A key first seen through addOther starts with empty for both self and total.
      curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, this.empty, this.empty, otherToAdd);
      set.add(curr);
    } else {
      curr.setOther(curr.getOther().getSum(otherToAdd));
    }
  }
  
  /**
   * Both grand totals are updated in one call, so the V and O totals always include the same
   * number of additions.
   */
  public void add(final V value, final O otherToAdd) {
    this.total = this.total.getSum(value);
    this.totalOther = this.totalOther.getSum(otherToAdd);
  }

  public void add(final SelfTotalAndOtherValueStatisticCollector<K, V, O> other) {
    // A self-merge would read entries while summing into them and double every value, so it is
    // skipped.
    if (other == this) {
      return;
    }

    for (EntryHashSet.Entry rawEntry : other.set.toArray()) {
      @SuppressWarnings("unchecked")
      SelfTotalAndOtherValueEntry<K, V, O> entry = (SelfTotalAndOtherValueEntry<K, V, O>) rawEntry;
      addSelf(entry.getKey(), entry.getSelf());
      addTotal(entry.getKey(), entry.getTotal());
      // All three fields are merged per key. For example, self 2 here plus self 3 there gives 5,
      // and a key found only in the other collector is created with its values.
      addOther(entry.getKey(), entry.getOther());
    }
    
    this.total = this.total.getSum(other.total);
    this.totalOther = this.totalOther.getSum(other.totalOther);
  }

  @SuppressWarnings("unchecked")
  public void fillStatistic(SelfTotalAndOtherValueStatisticImpl<K, V, O> statistic) {
    // The array is a copy, so sorting it fixes the output order without touching the set.
    EntryHashSet.Entry[] entries = set.toArray();
    if (sorter != null) {
      sorter.sort(entries);
    }
    
    SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
    SplitArrayObject<O> others = new SplitArrayObject<O>(0);
    SplitArrayObject<V> selfs = new SplitArrayObject<V>(0);
    SplitArrayObject<V> totals = new SplitArrayObject<V>(0);
    for (int i = 0; i < entries.length; ++i) {
      final SelfTotalAndOtherValueEntry<K, V, O> entry = (SelfTotalAndOtherValueEntry<K, V, O>) entries[i];

      keys.add(entry.getKey());
      others.add(entry.getOther());
      selfs.add(entry.getSelf());
      totals.add(entry.getTotal());

      // Clearing each slot lets processed entries be released while the lists are built.
      entries[i] = null; // GC
    }
    entries = null; // GC
    // keys, selfs and totals are parallel lists in sorted order, and the grand total V goes with
    // them.
    statistic.initSelfAndTotal(keys.asList(), selfs.asList(), totals.asList(), this.total);
    // The others list follows the same order as keys, so others.get(i) belongs to keys.get(i).
    statistic.initOther(others.asList(), totalOther);
  }
}
