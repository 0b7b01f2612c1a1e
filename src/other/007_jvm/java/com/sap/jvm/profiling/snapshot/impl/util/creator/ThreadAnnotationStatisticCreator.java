/*
 * Builds a plain value statistic keyed by the value of one thread annotation. Each event adds its
 * value under that annotation and to the overall total. Merging and filling are left to the base
 * class.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadAnnotation;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Thread annotation statistic creator.
 */
public class ThreadAnnotationStatisticCreator<V extends Value<V>> extends ValueStatisticCreator<UTF8String, V> {

    @Override
    protected ValueStatisticCollector<UTF8String, V> getCollector(final ValueIterator<V> it) throws IOException {
        // The slot comes from the resource name and must be a valid index into every event's
        // annotation array.
        int i = SnapshotResouceUtil.getAnnotationSlot(it.getResourceName());
        ValueStatisticCollector<UTF8String, V> collector = new ValueStatisticCollector<UTF8String, V>(it.getEmptyValue());
        while (it.next()) {
            ThreadInfo threadInfo = it.getThreadInfo();
            ThreadAnnotation[] annotations = threadInfo.getAnnotations();
            UTF8String annotation = annotations[i].getValue();
            V value = it.getValue();

            // The value is added twice: once under the annotation, and once to the overall total.
            collector.add(annotation, value);
            collector.add(value);
        }
        return collector;
    }

}
