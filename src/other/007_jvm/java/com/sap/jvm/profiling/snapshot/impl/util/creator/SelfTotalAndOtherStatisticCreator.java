/*
 * Base for statistics that keep self, total and a separately typed "other" value per key.
 * Subclasses provide getCollector for one iterator. For several iterators, one task per iterator
 * builds a collector, and combineCollectors merges them into the first before it fills the
 * statistic.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.thread.ResultList;
import com.sap.jvm.profiling.util.thread.VoidRunnable;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public abstract class SelfTotalAndOtherStatisticCreator<K, V extends Value<V>, O extends Value<O>> {
    /**
     * Each task scans its own iterator. The dependent is then taken from its[0], so the array must
     * not be empty.
     */
    public void fillInStatistic(final SelfTotalAndOtherValueStatisticImpl<K, V, O> statistic, final ValueIterator<V>[] its)
            throws IOException {
        ResultList<SelfTotalAndOtherValueStatisticCollector<K, V, O>> results = new ResultList<SelfTotalAndOtherValueStatisticCollector<K, V, O>>();
        for (final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfTotalAndOtherValueStatisticCollector<K, V, O>>() {

                @Override
                public SelfTotalAndOtherValueStatisticCollector<K, V, O> run() throws Exception {
                    return getCollector(it);
                }
            });
        }
        combineCollectors(results).fillStatistic(statistic);
        statistic.setDependent(its[0].getDependent());
    };

    /**
     * Scans one iterator directly, with no merging and no dependent set.
     */
    public void fillInStatistic(SelfTotalAndOtherValueStatisticImpl<K, V, O> statistic, ValueIterator<V> it)
            throws IOException {
        getCollector(it).fillStatistic(statistic);
    }

    protected abstract SelfTotalAndOtherValueStatisticCollector<K, V, O> getCollector(ValueIterator<V> it)
            throws IOException;

    /**
     * A throwable recorded in the list is traced, not thrown. A null result, such as from a task
     * that failed or did not finish, raises OperationCanceledException. Otherwise every later
     * collector, including its "other" values, is added into the first one, which is returned.
     */
    protected final SelfTotalAndOtherValueStatisticCollector<K, V, O> combineCollectors(
            ResultList<SelfTotalAndOtherValueStatisticCollector<K, V, O>> list) throws IOException {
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
