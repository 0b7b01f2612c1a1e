/*
 * Base class for statistics keyed by K. Subclasses turn one ValueIterator into a
 * ValueStatisticCollector. This class merges the collectors from several iterators and writes the
 * result into a ValueStatisticImpl.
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

public abstract class ValueStatisticCreator<K,V extends Value<V>> {

	/**
	 * Each iterator gets its own VoidRunnable in a ResultList, and the merged collector then fills
	 * the statistic. its[0] supplies both the resource name used for error tracing and the
	 * dependent, so its must hold at least one iterator.
	 */
	public void fillInStatistic(final ValueStatisticImpl<K, V> statistic,
			final ValueIterator<V>[] its) throws IOException {
		ResultList<ValueStatisticCollector<K, V>> list  =new  ResultList<>();
		for(final ValueIterator<V> it : its) {
			list.add(new VoidRunnable<ValueStatisticCollector<K, V>>() {
				@Override
				public ValueStatisticCollector<K, V> run() throws Exception {
					return getCollector(it);
				}
			});					
		}
		combineCollectors(list, its[0].getResourceName()).fillStatistic(statistic);
		statistic.setDependent(its[0].getDependent());
	}
	
	/**
	 * This single-iterator form does no merging and sets no dependent.
	 */
	public void fillInStatistic(ValueStatisticImpl<K, V> statistic,
			ValueIterator<V>  it) throws IOException {
		getCollector(it).fillStatistic(statistic);
	}

	protected abstract ValueStatisticCollector<K, V> getCollector(
			ValueIterator<V> it) throws IOException;

	protected final ValueStatisticCollector<K, V> combineCollectors(
			ResultList<ValueStatisticCollector<K, V>> list, ResourceName resourceName) throws IOException {
		// A cancellation from any task is rethrown unchanged. Any other throwable is only traced,
		// and the null checks below then decide the outcome.
		if(list.getThrowable() instanceof OperationCanceledException) {
			throw (OperationCanceledException)list.getThrowable();
		}
		if(list.getThrowable() != null) {
			CreatorUtils.traceCreationError(resourceName, list.getThrowable());
		}
		if(list.getResult(0) == null) {
			throw new OperationCanceledException();
		}
		// Results 1..n are added into result 0, which is reused as the merged collector. Any null
		// result aborts the merge as cancelled.
		for(int i = 1; i < list.size(); i++) {
			if(list.getResult(i) == null) {
				throw new OperationCanceledException();
			}
			list.getResult(0).add(list.getResult(i));
		}
		return list.getResult(0);
	}
}
