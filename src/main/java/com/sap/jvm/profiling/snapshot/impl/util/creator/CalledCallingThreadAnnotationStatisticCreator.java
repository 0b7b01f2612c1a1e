/*
 * Builds a self-and-total statistic keyed by the value a thread carries in one annotation slot,
 * whose index comes from the iterator's resource name. Each sample's value goes to that key's
 * total and to the grand total, and goes to the key's self value only when the sample has a self
 * root.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadAnnotation;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class CalledCallingThreadAnnotationStatisticCreator<V extends Value<V>> extends
	SelfAndTotalStatisticCreator<UTF8String, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<UTF8String, V> getCollector(
		final ValueIterator<V> it) throws IOException {
		final int index = 
			SnapshotResouceUtil.getAnnotationSlot(it.getResourceName());
		final SelfAndTotalValueStatisticCollector<UTF8String, V> collector =
			new SelfAndTotalValueStatisticCollector<>(it.getEmptyValue());
		final UTF8String undefined = UTF8Creator.create("");
		while(it.next()) {
			final ThreadInfo threadInfo = it.getThreadInfo();
			ThreadAnnotation[] annotations = threadInfo.getAnnotations();
			// A thread with no annotation array, or with one too short to reach the slot, is
			// grouped under the empty-string key created before the loop.
			UTF8String annotation =
				(annotations != null && (annotations.length > index)) ?
				annotations[index].getValue() : undefined;
			V value = it.getValue();
			collector.addTotal(annotation, value);
			collector.add(value);
			if(it.hasSelfRoot()) {
				collector.addSelf(annotation, value);
			}
		}
		return collector;
	}

}
