package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

/**
 * A {@link SnapshotResource} for value statistic. 
 *
 */
public interface StackStatistic extends SnapshotResource {

    /**
     * Returns the iterators over the stacks of the statistic.
     * @return the iterators over the stacks of the statistic.
     */
    public StackIterator[] getIterators(int offset);
    
    /**
     * Returns the size of the statistic.
     * @return the size of the statistic
     */
    public long getSize();

    /**
     * Returns the aggregated IO operations of the statistic.
     * @return the aggregated IO operations of the statistic.
     */
    public IOOperations getIOOperations();
}
