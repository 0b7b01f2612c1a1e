/*
 * Creates plain value statistics from one or more value iterators by running one collector task
 * per iterator. All collectors are folded into the first before it fills the statistic.
 * getCollector, supplied by subclasses, does the per-iterator work.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.util.threads.ResultList;
import com.sap.jvm.util.threads.VoidRunnable;

import java.io.IOException;

public abstract class ValueStatisticCreator<K, V extends Value<V>> {
    
    /**
     * its[0] supplies the resource name for error traces and the dependent for the statistic, so
     * at least one iterator is required.
     */
    public void fillInStatistic(final ValueStatisticImpl<K, V> statistic, ValueIterator<V>[] its) throws IOException {
        ResultList<ValueStatisticCollector<K, V>> results = new ResultList<ValueStatisticCollector<K, V>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<ValueStatisticCollector<K, V>>() {
                public ValueStatisticCollector<K, V> run() throws Exception {
                    return getCollector(it);
                }
            });
        }

            ValueStatisticCollector<K, V> collector = combineCollectors(results, its[0].getResourceName());
            collector.fillStatistic(statistic);
            
            statistic.setDependent(its[0].getDependent());
    }

    /**
     * Direct path for one iterator: with no result list, exceptions from getCollector propagate
     * straight to the caller.
     */
    public void fillInStatistic(final ValueStatisticImpl<K, V> statistic, ValueIterator<V> it) throws IOException {
        getCollector(it).fillStatistic(statistic);
    }

    
    protected abstract ValueStatisticCollector<K, V> getCollector(ValueIterator<V> it) throws IOException;
    
    /**
     * A cancellation is rethrown unchanged, other throwables are only traced, and any null result
     * then raises OperationCanceledException. With results r0, r1 and r2, r1 and r2 are added into
     * r0, which is returned.
     */
    protected final ValueStatisticCollector<K, V> combineCollectors(ResultList<ValueStatisticCollector<K, V>> list, ResourceName name) throws IOException {
        if (list.getThrowable() instanceof OperationCanceledException) {
            throw (OperationCanceledException)list.getThrowable();
        }
        if (list.getThrowable() != null) {
            CreatorUtils.traceCreationError(name, list.getThrowable());
        }
        if (list.getResult(0)== null) {
            throw new OperationCanceledException();
        }
        for (int i=1;i<list.size();i++) {
            if(list.getResult(i)== null) {
                throw new OperationCanceledException();
            } else {
                list.getResult(0).add(list.getResult(i));
            }
        }
        return list.getResult(0);
    }    
}
