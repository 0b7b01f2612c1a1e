/*
 * Builds a self-and-total statistic keyed by thread id together with thread name, taking each
 * sample's thread from the iterator. Every sample adds its value to its key's total and to the
 * grand total, and adds to the key's self value only when the sample has a self root.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class CalledCallingThreadIdStatisticCreator<V extends Value<V>> extends
		SelfAndTotalStatisticCreator<ThreadIdAndName, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<ThreadIdAndName, V> getCollector(
			ValueIterator<V> it) throws IOException {
		final SelfAndTotalValueStatisticCollector<ThreadIdAndName, V> collector =
				new SelfAndTotalValueStatisticCollector<>(it.getEmptyValue());
		while(it.next()) {
			V value = it.getValue();
			final ThreadInfo threadInfo = it.getThreadInfo();
			final long threadId = threadInfo.getThreadId();
			final UTF8String threadName = threadInfo.getNameUTF();
			// A new key object is built for every sample, so whether samples of one thread land in
			// one entry depends on how the collector compares these keys.
			final ThreadIdAndName idAndName = new ThreadIdAndName(threadId, threadName);
			collector.addTotal(idAndName, value);
			collector.add(value);
			if(it.hasSelfRoot()) {
				collector.addSelf(idAndName, value);
			} 
		}
		return collector;
	}

}
