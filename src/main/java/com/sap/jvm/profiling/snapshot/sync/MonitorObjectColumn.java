/*
 * Declares a column of MonitorObject values that also provides a LongValueColumn of object ids and
 * an ObjectColumn of ClassObject classes.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface MonitorObjectColumn extends ObjectColumn<MonitorObject> {

	LongValueColumn getObjectIdColumn();

	ObjectColumn<ClassObject> getClassColumn();
}
