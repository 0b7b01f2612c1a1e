/*
 * Groups profiling values by the text of one thread annotation, whose slot number is read from the
 * iterator's resource name. getCollector reads the iterator to its end and adds each value twice
 * to a single collector: once under the annotation text as key, and once through the keyless add.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadAnnotation;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class ThreadAnnotationStatisticCreator<V extends Value<V>> extends ValueStatisticCreator<UTF8String,V> {
	
	protected ValueStatisticCollector<UTF8String, V> getCollector(ValueIterator<V> it) throws IOException {
		final int slot = SnapshotResouceUtil.getAnnotationSlot(it.getResourceName());
		ValueStatisticCollector<UTF8String, V>unfiltered;
        unfiltered = new ValueStatisticCollector<>(it.getEmptyValue());
        
        
        // Threads with no annotations array, or one too short to reach the slot, are keyed by this
        // empty string. With slot 2, an array of length 2 falls here, while an array of length 3
        // uses annotations[2].
        final UTF8String empty = UTF8Creator.create("");
        while(it.next()) {
        	ThreadInfo ti = it.getThreadInfo();
        	ThreadAnnotation[] annotations = ti.getAnnotations();
        	UTF8String nameUTF = annotations != null && annotations.length > slot  ? annotations[slot].getValue() : empty; 

            V value = it.getValue();
            UTF8String name = nameUTF;
            unfiltered.add(name, value);
            unfiltered.add(value);
            
        }
		return unfiltered;
	}
}
