package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * Combines value iteration with the extractor results, so each value is read together with its
 * stack, thread and roots.
 */
public interface ValueIterator<V extends Value<V>> extends BasicValueIterator<V>, StackIterationResult {

    /**
     * @return The index of the stack from which the returned value has been accumulated.
     */
    int getStackIndex();

    /**
     * @return The index of the thread from which the returned value has been accumulated.
     */
    char getThreadIndex();

    /**
     * @return the ThreadInfo corresponding to the getThreadIndex index.
     */
    ThreadInfo getThreadInfo();
}
