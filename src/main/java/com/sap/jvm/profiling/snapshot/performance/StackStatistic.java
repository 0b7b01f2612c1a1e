package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

/**
 * Statistic on stacks in a call tree
 * 
 *
 */
public interface StackStatistic extends SnapshotResource {

    /**
     * Returns a list of iterators to go through the statistics
     * @param maxIterations if not only tree root is iterated
     * @return list of iterator
     */
    public StackIterator[] getIterators(int maxIterations);
    
    /**
     * Returns the number of leaf nodes in the call tree
     * @return number of leaf nodes
     */
    public long getSize();

    /**
     * Returns the time and distribution at the root of the call tree.
     * @return time and distribution at root
     */
    public TimeAndDist getTimeAndDist();    
}
