/*
 * Declares a snapshot resource that hands out arrays of ClassAndStackIterator for a given index
 * and reports its size and its heap and stack totals.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

public interface ClassAndStackStatistic extends SnapshotResource {

    public ClassAndStackIterator[] getIterators(int index);

    public long getSize();

    public long getHeapObjects();

    public long getHeapBytes();

    public long getStackObjects();

    public long getStackBytes();

}
