/*
 * Interface for a keyed statistic whose entries are reached by index.
 */
package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface Statistic<K> {

	public int size();
	public ObjectColumn<K> getKeyColumn();
	public K getKey(int index);
	
}
