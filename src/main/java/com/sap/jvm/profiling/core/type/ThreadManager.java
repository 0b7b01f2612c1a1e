package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.core.ThreadInfo;

/**
 * Interface to access thread infos.
 *
 */
public interface ThreadManager {
    /**
     * Returns the thread info with the given thread index.
     *
     * @param threadIndex
     *            the requested thread index
     * @return the thread info with the given thread index
     */
    public abstract ThreadInfo getThreadInfo(final char threadIndex);

    /**
     * Returns the maximum thread index.
     *
     * @return the maximum thread index
     */
    public abstract char getMaxIndex();
}
