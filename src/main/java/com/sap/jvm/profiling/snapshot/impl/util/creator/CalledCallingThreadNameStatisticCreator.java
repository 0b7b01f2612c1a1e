/*
 * Builds a self-and-total statistic keyed by thread name alone, so threads that share a name fall
 * under one entry even if their ids differ. Each sample adds its value to the name's total and to
 * the grand total, and adds to the name's self value only if the sample has a self root.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class CalledCallingThreadNameStatisticCreator<V extends Value<V>> extends
	SelfAndTotalStatisticCreator<UTF8String, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<UTF8String, V> getCollector(
		ValueIterator<V> it) throws IOException {
		final SelfAndTotalValueStatisticCollector<UTF8String, V> collector =
			new SelfAndTotalValueStatisticCollector<>(it.getEmptyValue());
		while(it.next()) {
			V value = it.getValue();
			final ThreadInfo threadInfo = it.getThreadInfo();
			final UTF8String threadName = threadInfo.getNameUTF();
			collector.addTotal(threadName, value);
			collector.add(value);
			if(it.hasSelfRoot()) {
				collector.addSelf(threadName, value);
			} 
		}
		return collector;
	}

}
