/*
 * Interface for stepping through stacks with next, reading each stack's index, time and progress.
 */
package com.sap.jvm.profiling.snapshot.performance;

public interface StackIterator {

    public long getProgress();
    
    public long getMaxProgress();
    
    public boolean next();

    public int getStackIndex();

    public TimeAndDist getTimeAndDist();
}
