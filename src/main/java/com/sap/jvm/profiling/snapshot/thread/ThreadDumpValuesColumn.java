/*
 * An ObjectColumn of ThreadDumpValue entries, with no members of its own.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface ThreadDumpValuesColumn extends ObjectColumn<ThreadDumpValue> {

}
