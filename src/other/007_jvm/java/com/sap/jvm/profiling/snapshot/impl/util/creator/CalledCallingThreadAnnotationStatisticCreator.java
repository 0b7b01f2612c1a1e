/*
 * Builds a self-and-total statistic keyed by the value of one thread annotation. Every event adds
 * its value to its annotation's total and to the overall total, and to the annotation's self value
 * only when the iterator reports a self root.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadAnnotation;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Thread annotation statistic creator with self and total values.
 */
public class CalledCallingThreadAnnotationStatisticCreator<V extends Value<V>>
        extends SelfAndTotalStatisticCreator<UTF8String, V> {

    @Override
    protected SelfAndTotalValueStatisticCollector<UTF8String, V> getCollector(final ValueIterator<V> it)
            throws IOException {
        // The slot is derived from the resource name and indexes each thread's annotation array,
        // so every thread must carry at least that many annotations.
        int i = SnapshotResouceUtil.getAnnotationSlot(it.getResourceName());
        SelfAndTotalValueStatisticCollector<UTF8String, V> collector = new SelfAndTotalValueStatisticCollector<UTF8String, V>(
                it.getEmptyValue());
        while (it.next()) {
            ThreadInfo threadInfo = it.getThreadInfo();
            ThreadAnnotation[] annotations = threadInfo.getAnnotations();
            UTF8String annotation = annotations[i].getValue();
            V value = it.getValue();

            collector.addTotal(annotation, value);
            collector.add(value);
            // Self is added only for events that have a self root; the total above takes every
            // event.
            if (it.hasSelfRoot()) {
                collector.addSelf(annotation, value);
            }
        }
        return collector;
    }

}
