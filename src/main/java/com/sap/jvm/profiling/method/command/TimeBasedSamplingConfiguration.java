package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.ThreadFilter;

import java.io.Serializable;

/**
 * <p>
 * The configuration for time based sampling.
 * </p>
 */
public class TimeBasedSamplingConfiguration implements Serializable {
    /**
     * Keep this value fixed so instances serialized earlier can still be read back.
     */
    private static final long serialVersionUID = -7612895767081594449L;
    /**
     * -1 is the default and the only negative value the setter accepts.
     */
    private int maxStackTraceSize = -1;
    private boolean ignoreSleepingThreads = false;
    /**
     * Each configuration starts with its own filter instance, so editing one configuration's
     * default filter does not touch another's.
     */
    private ThreadFilter threadFilter = new ThreadFilter();
    private boolean smooth = true;

    /**
     * <p>
     * Returns the maximum stack trace size.
     * </p>
     * 
     * @return the maximum stack trace size
     */
    public int getMaxStackTraceSize() {
        return maxStackTraceSize;
    }

    /**
     * <p>
     * Sets the maximum stack trace size.
     * </p>
     * 
     * @param size the maximum stack trace size
     * @throws IllegalArgumentException If the value of size is not valid. A valid value must be greater or equal to -1.
     */
    public void setMaxStackTraceSize(int size) {
        // Anything below -1 is rejected before the field is written, so a failed call leaves the
        // previous size in place; -1 itself stays allowed.
        if (size < -1) {
            throw new IllegalArgumentException("Invalid size " + size);
        }
        maxStackTraceSize = size;
    }

    /**
     * <p>
     * Returns whether or not sleeping threads shall be ignored.
     * </p>
     * 
     * @return whether or not sleeping threads shall be ignored
     */
    public boolean ignoreSleepingThreads() {
        return ignoreSleepingThreads;
    }

    /**
     * <p>
     * Sets whether or not sleeping threads shall be ignored. Default value is
     * <code>false</code>.
     * </p>
     * 
     * @param ignore
     *            whether or not sleeping threads shall be ignored
     */
    public void setIgnoreSleepingThreads(boolean ignore) {
        this.ignoreSleepingThreads = ignore;
    }

    /**
     * <p>
     * Returns the filters which specifies which threads shall be sampled and
     * which shall not.
     * </p>
     * 
     * @return the filters which specifies which threads shall be sampled and
     *         which shall not
     */
    public ThreadFilter getThreadFilter() {
        return threadFilter;
    }

    /**
     * <p>
     * Sets the filters which specifies which threads shall be sampled and which
     * shall not.
     * </p>
     * 
     * @param filter
     *            the filters which specifies which threads shall be sampled and
     *            which shall not
     */
    public void setThreadFilter(ThreadFilter filter) {
        // The reference is stored as given, without a copy or null check, so later changes to the
        // filter object show up in this configuration.
        threadFilter = filter;
    }

    /**
     * <p>
     * Returns whether smooth (safepoint based) sampling is used.
     * </p>
     * 
     * @return whether smooth (safepoint based) sampling is used
     */
    public boolean getSmooth() {
        return smooth;
    }

    /**
     * <p>
     * Sets whether smooth (safepoint based) sampling is used. Default value is
     * <code>true</code>.
     * </p>
     * 
     * @param smooth
     *            whether smooth (safepoint based) sampling is used
     */
    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
}
