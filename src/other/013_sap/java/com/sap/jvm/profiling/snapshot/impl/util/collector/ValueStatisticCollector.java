/*
 * Sums one value per key in an EntryHashSet and separately sums a grand total, then hands parallel
 * key and value lists plus the total to a ValueStatisticImpl. Repeated adds for a key replace its
 * value with the getSum of old and new. Merging another collector folds in its entries and its
 * total. The optional sorter, set before fillStatistic, decides the order of the lists.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class ValueStatisticCollector<K, V extends Value<V>> {
  private final EntryHashSet<K> set = new EntryHashSet<K>();
  private V total;
  private EntrySorter<K> sorter;

  /**
   * empty seeds only the grand total; entries start from their first added value.
   */
  public ValueStatisticCollector(final V empty) {
    this.total = empty;
  }

  public void setSorter(EntrySorter<K> sorter) {
    this.sorter = sorter;
  }
      
  public void add(final K key, final V value) {
    ValueEntry<K, V> curr = (ValueEntry<K, V>) set.get(key);
    if (curr == null) {
      // The first value for a key is stored as is, and later ones are summed onto it.
      curr = new ValueEntry<K, V>(key, value);
      set.add(curr);
    } else {
      curr.setValue(curr.getValue().getSum(value));
    }
  }
  
  public void add(final V value) {
    this.total = this.total.getSum(value);
  }

  public void add(final ValueStatisticCollector<K, V> other) {
    // A self-merge would read entries while adding into them and double them, so it returns early.
    if (other == this) {
      return;
    }
    
    for (EntryHashSet.Entry rawEntry : other.set.toArray()) {
      @SuppressWarnings("unchecked")
      ValueEntry<K, V> entry = (ValueEntry<K, V>) rawEntry;
      // Per-key values merge through the same path as direct adds, so matching keys are summed.
      add(entry.getKey(), entry.getValue());
    }

    // The grand total is merged separately, because per-key adds never change it.
    this.total = this.total.getSum(other.total);
  }

  @SuppressWarnings("unchecked")
  public void fillStatistic(ValueStatisticImpl<K, V> statistic) {
    EntryHashSet.Entry[] entries = set.toArray();
    if (sorter != null) {
      sorter.sort(entries);
    }

    SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
    SplitArrayObject<V> values = new SplitArrayObject<V>(0);
    for (int i = 0; i < entries.length; ++i) {
      final ValueEntry<K, V> entry = (ValueEntry<K, V>) entries[i];

      keys.add(entry.getKey());
      values.add(entry.getValue());

      entries[i] = null; // GC
    }

    entries = null; // GC
    // keys.get(i) and values.get(i) describe the same entry, in sorter order when a sorter is set.
    statistic.initValues(keys.asList(), values.asList(), this.total);
  }
}
