/*
 * Column of monitor objects that also exposes their two parts as separate columns: object ids as
 * longs, and classes.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface MonitorObjectColumn extends ObjectColumn<MonitorObject> {
	public LongValueColumn getObjectIdColumn();
	public ObjectColumn<ClassObject> getClassColumn();
}
