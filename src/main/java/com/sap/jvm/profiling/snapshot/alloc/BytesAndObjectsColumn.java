/*
 * Declares a column of BytesAndObjects values that can also be read as long columns, one for each
 * getter of BytesAndObjects: total, heap and stack bytes and objects.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface BytesAndObjectsColumn extends ObjectColumn<BytesAndObjects> {

    public LongValueColumn getBytesColumn();

    public LongValueColumn getObjectsColumn();

    public LongValueColumn getHeapBytesColumn();

    public LongValueColumn getHeapObjectsColumn();

    public LongValueColumn getStackBytesColumn();

    public LongValueColumn getStackObjectsColumn();

}
