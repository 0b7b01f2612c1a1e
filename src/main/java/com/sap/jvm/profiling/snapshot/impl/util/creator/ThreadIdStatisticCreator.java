/*
 * Groups profiling values by thread, keyed by a pair of thread id and thread name. getCollector
 * reads the iterator to its end and builds one collector from it.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class ThreadIdStatisticCreator<V extends Value<V>> 
extends ValueStatisticCreator<ThreadIdAndName,V> {
	
	
	
	protected ValueStatisticCollector<ThreadIdAndName, V> getCollector(
			ValueIterator<V> it) throws IOException {
		ValueStatisticCollector<ThreadIdAndName, V> unfiltered = new 
		    ValueStatisticCollector<>(it.getEmptyValue());
        while(it.next()) {
            V value = it.getValue();
            ThreadInfo ti = it.getThreadInfo();
            long threadId = ti.getThreadId();
            UTF8String threadName = ti.getNameUTF();
            ThreadIdAndName key = new ThreadIdAndName(threadId, threadName); 
            unfiltered.add(key, value);
            // The keyless add also receives every value, whatever its key.
            unfiltered.add(value);           
        }
		return unfiltered;
	}
}
