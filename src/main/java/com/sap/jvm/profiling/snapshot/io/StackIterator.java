package com.sap.jvm.profiling.snapshot.io;

/**
 * Iterator over the value corresponding to the 
 * elements of one stack. A single stack iterator can only 
 * be never iterated concurrently with any other stack iterator
 * of the same parent {@link StackStatistic}.
 * <p>
 * The stack elements can be obtained via {@link Stack#getParents(int)}
 * from {@link Snapshot#getStackTable()}.
 * <p>
 * The contract behind the methods is the same as for {@link NumberTraceIterator}.
 *
 */
public interface StackIterator {

    /**
     * Returns the progress value.
     * @return the progress value.
     */
    public long getProgress();

    /**
     * Returns the maximal progress value.
     * @return the progress value.
     */
    public long getMaxProgress();

    /**
     * Advances the iterator and returns true if the iterator
     * is advanced to a valid element.
     * @return true if the iterator
     * is advanced to a valid element.
     */
    public boolean next();

    /**
     * Returns the index of the stack element.
     * @return the index of the stack element
     */
    public int getStackIndex();

    /**
     * Returns the event which is represented by the iterator.
     * @return the event which is represented by the iterator
     */
    public IOOperations getIOOperations();
}
