/*
 * Sums one value per key and keeps a separate overall total, then copies both into a statistic
 * object. Values are added per key or to the overall total, other collectors can be merged in, an
 * optional sorter sets the order, and fillStatistic comes last.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class ValueStatisticCollector<K, V extends Value<V>>
{
    private final EntryHashSet<K> hs;
    /**
     * Overall total; only add(V) and merging change it, not add(key, value).
     */
    private V total;
    private EntrySorter<K> sorter;
    
    
    public ValueStatisticCollector(V empty)
    {
        this.hs = new EntryHashSet<K>();
        this.total = empty;
    }
    
    public void setSorter(EntrySorter<K> sorter)
    {
        this.sorter = sorter;
    }
   
    public void add(K key, V value)
    {
        // The first value for a key becomes its entry's value; later values are summed into it.
        ValueEntry<K, V> curr = (ValueEntry<K, V>) hs.get(key);

        if (curr == null) 
        {
            curr = new ValueEntry<K, V>(key, value);
            hs.add(curr);
        } 
        else 
        {
            curr.setValue(curr.getValue().getSum(value));
        }
    }
    
    public void add(V value)
    {
        total = total.getSum(value);
    }
    
    public void add(final ValueStatisticCollector<K,V> other)
    {
		if (other == this)
		{
			return;
		}
        
        // Each of the other collector's keys is summed in through add(key, value), then its
        // overall total is added.
        for (EntryHashSet.Entry e : other.hs.toArray())
        {
            ValueEntry<K, V> entry = (ValueEntry<K, V>) e;
            add(entry.getKey(), entry.getValue());
        }
        total = total.getSum(other.total);
    }
    
    public void fillStatistic(ValueStatisticImpl<K,V> statistic)
    {
        EntryHashSet.Entry[] values = hs.toArray();
        if (sorter != null)
        {
            sorter.sort(values);
        }
        // Keys and values are parallel lists in the (possibly sorted) entry order.
        SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
        SplitArrayObject<V> total = new SplitArrayObject<V>(0);
        for (int i = 0; i < values.length; i++)
        {
            ValueEntry<K, V> entry = (ValueEntry<K, V>) values[i];
            keys.add(entry.getKey());
            total.add(entry.getValue());
            values[i] = null; // drop the reference so the entry can be garbage collected
        }
        values = null;
        statistic.initValues(keys.asList(), total.asList(), this.total);
    }
}
