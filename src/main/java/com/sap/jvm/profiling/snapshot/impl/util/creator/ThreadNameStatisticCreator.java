/*
 * Groups profiling values by thread name alone. getCollector reads the iterator to its end and
 * feeds each value both under its name and to the keyless add of one collector.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class ThreadNameStatisticCreator<V extends Value<V>> 
  extends ValueStatisticCreator<UTF8String,V> {
	
	
	
	protected ValueStatisticCollector<UTF8String, V> getCollector(
			ValueIterator<V> it) throws IOException {
		ValueStatisticCollector<UTF8String, V> unfiltered = new 
		    ValueStatisticCollector<>(it.getEmptyValue());
        while(it.next()) {
            V value = it.getValue();
            ThreadInfo ti = it.getThreadInfo();           
            UTF8String name = ti.getNameUTF();
            unfiltered.add(name, value);
            // The keyless add mirrors the keyed one, so every value read reaches both.
            unfiltered.add(value);            
        }
		return unfiltered;
	}
}
