/*
 * Base for self-and-total statistics: a subclass builds a collector from one value iterator, and
 * this class fills a statistic from one iterator or from several. For several iterators, each
 * getCollector call is wrapped as a task in a ResultList. The results are then merged into the
 * first collector, and the statistic's dependent is set from the first iterator.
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

public abstract class SelfAndTotalStatisticCreator<K, V extends Value<V>> {


	/**
	 * The array must hold at least one iterator, because its first element supplies the resource
	 * name and the dependent.
	 */
	public void fillInStatistic(SelfAndTotalValueStatisticImpl<K,V> statisitic,
			ValueIterator<V> its[]) throws IOException {
		ResultList<SelfAndTotalValueStatisticCollector<K, V>> results = new ResultList<SelfAndTotalValueStatisticCollector<K, V>>();
		for(ValueIterator<V> it : its)
		{
			results.add(new VoidRunnable<SelfAndTotalValueStatisticCollector<K, V>>() {
				@Override
				public SelfAndTotalValueStatisticCollector<K, V> run() throws Exception {
					return SelfAndTotalStatisticCreator.this.getCollector(it);
				}
			});
		}
		combineCollectors(results, its[0].getResourceName()).fillStatistic(statisitic);	
		statisitic.setDependent(its[0].getDependent());
	}
	
	/**
	 * With a single iterator the statistic is filled directly, and its dependent is not set here.
	 */
	public void fillInStatistic(SelfAndTotalValueStatisticImpl<K,V> statisitic,
			ValueIterator<V> it) throws IOException {
		getCollector(it).fillStatistic(statisitic);
	}
	

	protected abstract SelfAndTotalValueStatisticCollector<K, V> getCollector(
			ValueIterator<V> it) throws IOException;
	

	protected final SelfAndTotalValueStatisticCollector<K, V> combineCollectors(
			ResultList<SelfAndTotalValueStatisticCollector<K, V>> list, ResourceName name) throws IOException {
		// Cancellation is rethrown as is, while any other failure is only traced before the null
		// checks below.
		if (list.getThrowable() instanceof OperationCanceledException) {
			throw (OperationCanceledException) list.getThrowable();
		}

		if (list.getThrowable() != null) {
			CreatorUtils.traceCreationError(name, list.getThrowable());
		}

		if (list.getResult(0) == null) { // no collector was created
			throw new OperationCanceledException();
		}
		// Results 1 onward are merged into result 0, which is returned, and a single missing
		// result makes the whole call fail as cancelled.
		for (int i = 1; i < list.size(); i++) {
			if (list.getResult(i) == null) {// no collector was created
				throw new OperationCanceledException();

			}
			list.getResult(0).add(list.getResult(i));

		}
		return list.getResult(0);		
	}
}
