/*
 * Reorders an array of hash-set entries in place before collectors export them.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;

public interface EntrySorter<K> {

	public void sort(EntryHashSet.Entry<K>[] entries);
	
}
