/*
 * Creates statistics of self and total values: each value iterator gets its own collector task,
 * the finished collectors are added into the first one, and that collector fills the given
 * statistic. Subclasses decide in getCollector how events become entries.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.util.threads.ResultList;
import com.sap.jvm.util.threads.VoidRunnable;

import java.io.IOException;

public abstract class SelfAndTotalStatisticCreator <K, V extends Value<V>> {
    
    /**
     * The statistic's dependent is taken from its[0], so the array must hold at least one
     * iterator.
     */
    public void fillInStatistic(final SelfAndTotalValueStatisticImpl<K, V> statistic, ValueIterator<V>[] its) throws IOException {
        ResultList<SelfAndTotalValueStatisticCollector<K, V>> results = new ResultList<SelfAndTotalValueStatisticCollector<K, V>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfAndTotalValueStatisticCollector<K, V>>() {
                public SelfAndTotalValueStatisticCollector<K, V> run() throws Exception {
                    return getCollector(it);
                }
            });
        }

            SelfAndTotalValueStatisticCollector<K, V> collector = combineCollectors(results, its[0].getResourceName());
            // fillStatistic writes the merged entries into statistic before its dependent is set.
            collector.fillStatistic(statistic);
            
            statistic.setDependent(its[0].getDependent());
    }

    /**
     * Uses one collector directly and skips combineCollectors and setDependent.
     */
    public void fillInStatistic(final SelfAndTotalValueStatisticImpl<K, V> statistic, ValueIterator<V> it) throws IOException {
        getCollector(it).fillStatistic(statistic);
    }

    
    protected abstract SelfAndTotalValueStatisticCollector<K, V> getCollector(ValueIterator<V> it) throws IOException;
    
    /**
     * An OperationCanceledException from a task is rethrown, any other throwable is traced, and a
     * null first or later result then raises OperationCanceledException. Otherwise results 1..n
     * are added into result 0, which is returned.
     */
    protected final SelfAndTotalValueStatisticCollector<K, V> combineCollectors(ResultList<SelfAndTotalValueStatisticCollector<K, V>> list, ResourceName name) throws IOException {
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
