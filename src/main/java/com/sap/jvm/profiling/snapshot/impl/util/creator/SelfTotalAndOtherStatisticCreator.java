/*
 * Gathers a statistic with self, total and other values by running one collector per value
 * iterator. All results are merged into the first collector, which then fills the statistic.
 * Subclasses choose the collector in getCollector.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.util.threads.ResultList;
import com.sap.jvm.util.threads.VoidRunnable;

import java.io.IOException;

public abstract class SelfTotalAndOtherStatisticCreator<K, V extends Value<V>, O extends Value<O>> {
    
    /**
     * Needs at least one iterator, as the resource name and dependent come from its[0].
     */
    public void fillInStatistic(final SelfTotalAndOtherValueStatisticImpl<K, V, O> statistic, ValueIterator<V>[] its) throws IOException {
        ResultList<SelfTotalAndOtherValueStatisticCollector<K, V, O>> results = new ResultList<SelfTotalAndOtherValueStatisticCollector<K, V, O>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfTotalAndOtherValueStatisticCollector<K, V, O>>() {
                public SelfTotalAndOtherValueStatisticCollector<K, V, O> run() throws Exception {
                    return getCollector(it);
                }
            });
        }

            // The returned collector is the first task's result with all the others added in.
            SelfTotalAndOtherValueStatisticCollector<K, V, O> collector = combineCollectors(results, its[0].getResourceName());
            collector.fillStatistic(statistic);
            
            statistic.setDependent(its[0].getDependent());
    }
    
    /**
     * Single-iterator variant that calls getCollector directly, with no task list, error tracing
     * or dependent setting.
     */
    public void fillInStatistic(final SelfTotalAndOtherValueStatisticImpl<K, V, O> statistic, ValueIterator<V> it) throws IOException {
        getCollector(it).fillStatistic(statistic);
    }

    protected abstract SelfTotalAndOtherValueStatisticCollector<K, V, O> getCollector(ValueIterator<V> it) throws IOException;
    
    /**
     * A cancellation thrown by a task is rethrown unchanged, other throwables are only traced, and
     * a null result then raises OperationCanceledException. Unlike the tree creators, nothing is
     * pruned here; results 1..n are added into result 0 in list order.
     */
    protected final SelfTotalAndOtherValueStatisticCollector<K, V, O> combineCollectors(ResultList<SelfTotalAndOtherValueStatisticCollector<K, V, O>> list, ResourceName name) throws IOException {
        if (list.getThrowable() instanceof OperationCanceledException) {
            throw (OperationCanceledException)list.getThrowable();
        }
        if (list.getThrowable() != null) {
            CreatorUtils.traceCreationError(name,list.getThrowable());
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
