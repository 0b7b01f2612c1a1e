/*
 * Statistic that is also a snapshot resource; it pairs each indexed key with a value and exposes
 * the values as a column.
 */
package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface ValueStatistic<K, V> extends Statistic<K>, SnapshotResource {
	
	public ObjectColumn<V> getValueColumn();
	public V getValue(int index);
	public V getValue();
	
}
