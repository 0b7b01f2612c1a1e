/*
 * Accumulates per-key self, total and a second kind of "other" value, plus overall totals for both
 * kinds, then copies them into a statistic object. Values arrive through addSelf, addTotal,
 * addOther and add(V,O), other collectors can be merged in, an optional sorter sets the output
 * order, and fillStatistic comes last. Each new key's entry starts with the empty values for the
 * parts it was not given.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

public class SelfTotalAndOtherValueStatisticCollector<K, V extends Value<V>, O extends Value<O>>
{
    private final EntryHashSet<K> hs;
    /**
     * Overall totals; changed only by add(V,O) and by merging, not by the per-key adders.
     */
    private V total;
    private O totalOther;
    /**
     * Zero values used to fill the unsupplied parts of a new entry.
     */
    private final V empty;
    private final O emptyOther;
    private EntrySorter<K> sorter;
    
    
    public SelfTotalAndOtherValueStatisticCollector(V empty, O emptyOther)
    {
        this.hs = new EntryHashSet<K>();
        this.total = empty;
        this.totalOther =  emptyOther;
        this.empty = empty;
        this.emptyOther = emptyOther;
    }
    
    public void setSorter(EntrySorter<K> sorter)
    {
        this.sorter = sorter;
    }
   
    public void addSelf(K key, V value)
    {
        SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>) hs.get(key);

        if (curr == null) 
        {
            curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, value, empty, emptyOther);
            hs.add(curr);
        } 
        else 
        {
            curr.setSelf(curr.getSelf().getSum(value));
        }
    }
    
    public void addTotal(K key, V value)
    {
        SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>) hs.get(key);

        if (curr == null) 
        {
            curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, empty, value, emptyOther);
            hs.add(curr);
        } 
        else 
        {
            curr.setTotal(curr.getTotal().getSum(value));
        }
    }
    
    public void addOther(K key, O otherToAdd)
    {
        SelfTotalAndOtherValueEntry<K, V, O> curr = (SelfTotalAndOtherValueEntry<K, V, O>) hs.get(key);

        if (curr == null) 
        {
            // A key first seen here gets empty self and total, and the given value as its other
            // part.
            curr = new SelfTotalAndOtherValueEntry<K, V, O>(key, empty, empty, otherToAdd);
            hs.add(curr);
        } 
        else 
        {
            curr.setOther(curr.getOther().getSum(otherToAdd));
        }
    }
    
    /**
     * Both overall totals always move together; no method adds to just one of them.
     */
    public void add(V value,O otherToAdd)
    {
        total = total.getSum(value);
        totalOther = totalOther.getSum(otherToAdd);
    }
    
    public void add(final SelfTotalAndOtherValueStatisticCollector<K,V,O> other)
    {
		// A self-merge returns unchanged instead of counting every value twice.
		if (other == this)
		{
			return;
		}
        
        // For a key new to this collector, addSelf creates the entry and the next two calls sum
        // onto its empty total and other parts.
        for (EntryHashSet.Entry e : other.hs.toArray())
        {
            SelfTotalAndOtherValueEntry<K, V,O> entry = (SelfTotalAndOtherValueEntry<K, V,O>) e;
            addSelf(entry.getKey(), entry.getSelf());
            addTotal(entry.getKey(), entry.getTotal());
            addOther(entry.getKey(), entry.getOther());
        }
        total = total.getSum(other.total);
        totalOther = totalOther.getSum(other.totalOther);
    }
    
    public void fillStatistic(SelfTotalAndOtherValueStatisticImpl<K,V,O> statistic)
    {
        EntryHashSet.Entry[] values = hs.toArray();
        if (sorter != null)
        {
            sorter.sort(values);
        }
        // Four parallel lists in the (possibly sorted) entry order, so index i matches across
        // keys, self, total and other.
        SplitArrayObject<K> keys = new SplitArrayObject<K>(0);
        SplitArrayObject<O> other = new SplitArrayObject<O>(0);
        SplitArrayObject<V> self = new SplitArrayObject<V>(0);
        SplitArrayObject<V> total = new SplitArrayObject<V>(0);
        for (int i = 0; i < values.length; i++)
        {
            SelfTotalAndOtherValueEntry<K, V,O> entry = (SelfTotalAndOtherValueEntry<K, V,O>) values[i];
            keys.add(entry.getKey());
            other.add(entry.getOther());
            self.add(entry.getSelf());
            total.add(entry.getTotal());
            values[i] = null; // drop the reference so the entry can be garbage collected
        }
        values = null;
        // Self and total are passed to the statistic first, then the other values with their own
        // overall total.
        statistic.initSelfAndTotal(keys.asList(),self.asList(), total.asList(), this.total);
        statistic.initOther(other.asList(),totalOther);
    }
}
