/*
 * Accumulates per-key self and total values plus one overall total, then copies them into a
 * statistic object. Callers add values with addSelf, addTotal and add(V), may merge other
 * collectors with add(collector), may set a sorter, and call fillStatistic last. The overall total
 * is kept apart from the per-key entries: only add(V) and merging change it.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class SelfAndTotalValueStatisticCollector<K, V extends Value<V>>
{
    private final EntryHashSet<K> hs;
    /**
     * Overall total; starts as the empty value and is never derived from the per-key entries.
     */
    private V total;
    /**
     * Zero value given to whichever half of a new entry was not supplied.
     */
    private final V empty;
    /**
     * Optional; when null, fillStatistic keeps the set's own array order.
     */
    private EntrySorter<K> sorter;
    
    
    public SelfAndTotalValueStatisticCollector(V empty)
    {
        hs = new EntryHashSet<K>();
        total = empty;
        this.empty = empty;
    }
    
    public void setSorter(EntrySorter<K> sorter)
    {
        this.sorter = sorter;
    }
   
    public void addSelf(K key, V value)
    {
        // The first value for a key creates an entry whose total is the empty value; later values
        // are summed into self only.
        SelfAndTotalValueEntry<K, V> curr = (SelfAndTotalValueEntry<K, V>) hs.get(key);

        if (curr == null) 
        {
            curr = new SelfAndTotalValueEntry<K, V>(key, value, empty);
            hs.add(curr);
        } 
        else 
        {
            curr.setSelf(curr.getSelf().getSum(value));
        }
    }
    
    public void addTotal(K key, V value)
    {
        // Mirrors addSelf: a new key starts with an empty self, and an existing key sums into
        // total only.
        SelfAndTotalValueEntry<K, V> curr = (SelfAndTotalValueEntry<K, V>) hs.get(key);

        if (curr == null) 
        {
            curr = new SelfAndTotalValueEntry<K, V>(key, empty, value);
            hs.add(curr);
        } 
        else 
        {
            curr.setTotal(curr.getTotal().getSum(value));
        }
    }
    
    
    public void add(V value)
    {
        total = total.getSum(value);
    }
    
    public void add(final SelfAndTotalValueStatisticCollector<K,V> other)
    {
        // Merging a collector into itself is a no-op rather than doubling its values.
        if(other==this)
        {
            return;
        }
        
        // A key new to this collector first gets an entry from addSelf, and addTotal then sums the
        // other total onto that entry's empty total.
        for (EntryHashSet.Entry e : other.hs.toArray())
        {
            SelfAndTotalValueEntry<K, V> entry = (SelfAndTotalValueEntry<K, V>) e;
            addSelf(entry.getKey(), entry.getSelf());
            addTotal(entry.getKey(), entry.getTotal());
        }
        total = total.getSum(other.total);
    }
    
    public void fillStatistic(SelfAndTotalValueStatisticImpl<K,V> statistic)
    {
        EntryHashSet.Entry[] values = hs.toArray();
        if (sorter != null)
        {
            sorter.sort(values);
        }
        // The three lists are filled in step, so index i in each refers to the same entry; the
        // local total shadows the field, hence this.total below.
        SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
        SplitArrayObject<V> self = new SplitArrayObject<V>(0);
        SplitArrayObject<V> total = new SplitArrayObject<V>(0);
        for (int i = 0; i < values.length; i++)
        {
            SelfAndTotalValueEntry<K, V> entry = (SelfAndTotalValueEntry<K, V>) values[i];
            keys.add(entry.getKey());
            self.add(entry.getSelf());
            total.add(entry.getTotal());
            values[i] = null; // drop the reference so the entry can be garbage collected
        }
        values = null;
        statistic.initSelfAndTotal(keys.asList(), self.asList(), total.asList(), this.total);
    }
}
