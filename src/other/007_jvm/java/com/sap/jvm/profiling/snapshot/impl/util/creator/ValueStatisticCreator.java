/*
 * Base for statistics with one value per key. Subclasses implement getCollector to scan one
 * iterator. For several iterators, one task per iterator produces a collector, combineCollectors
 * sums them into the first, and the result fills the statistic and takes the first iterator's
 * dependent.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.thread.ResultList;
import com.sap.jvm.profiling.util.thread.VoidRunnable;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public abstract class ValueStatisticCreator<K, V extends Value<V>> {
    /**
     * The iterators must not be empty, since its[0] supplies the dependent after the merge.
     */
    public void fillInStatistic(final ValueStatisticImpl<K, V> statistic, final ValueIterator<V>[] its)
            throws IOException {
        ResultList<ValueStatisticCollector<K, V>> results = new ResultList<ValueStatisticCollector<K, V>>();
        for (final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<ValueStatisticCollector<K, V>>() {

                @Override
                public ValueStatisticCollector<K, V> run() throws Exception {
                    return getCollector(it);
                }
            });
        }
        combineCollectors(results).fillStatistic(statistic);
        statistic.setDependent(its[0].getDependent());
    }

    /**
     * Fills directly from a single iterator. No combining is done, and the dependent is not set.
     */
    public void fillInStatistic(ValueStatisticImpl<K, V> statistic, ValueIterator<V> it) throws IOException {
        getCollector(it).fillStatistic(statistic);
    }

    protected abstract ValueStatisticCollector<K, V> getCollector(ValueIterator<V> it) throws IOException;

    /**
     * A recorded throwable is only traced. The first null result throws OperationCanceledException
     * before anything is returned. Later collectors are added into the first one, which is changed
     * in place.
     */
    protected final ValueStatisticCollector<K, V> combineCollectors(
            ResultList<ValueStatisticCollector<K, V>> list) throws IOException {
        if (list.getThrowable() != null) {
            Trace.error("Getting the statistic failed", list.getThrowable());
        }
        if (list.getResult(0) == null) {
            throw new OperationCanceledException();
        }
        for (int i = 1; i < list.size(); ++i) {
            if (list.getResult(i) == null) {
                throw new OperationCanceledException();
            }
            list.getResult(0).add(list.getResult(i));
        }

        return list.getResult(0);
    }

}
