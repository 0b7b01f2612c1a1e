/*
 * A column of ThreadIdAndName values that also exposes the ids and the names as separate columns.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface ThreadIdAndNameColumn extends ObjectColumn<ThreadIdAndName> {
	public LongValueColumn getIdColumn();
	public UTF8StringColumn getNameColumn();
	
}
