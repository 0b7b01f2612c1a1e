/*
 * Column of BytesAndObjects values that also exposes the byte counts and the object counts as two
 * separate long columns.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface BytesAndObjectsColumn extends ObjectColumn<BytesAndObjects>{
	LongValueColumn getBytesColumn();
	LongValueColumn getObjectsColumn();
}
