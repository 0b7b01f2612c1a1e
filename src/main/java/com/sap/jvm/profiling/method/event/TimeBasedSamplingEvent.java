package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Event containing all sampled entries.
 * 
 */
public interface TimeBasedSamplingEvent extends ProfilingPacket {
	/**
	 * Gets the system time at which the sampling started.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * <p>
	 * Note that the time elapsed between this event and the previous one can
	 * differ from the sampling interval.
	 * 
	 * @return
	 */
	public abstract long getTimeStamp();

	/**
	 * Gets the system time between this event and the previous one.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * <p>
	 * Note that this value might be differ from the sampling interval.
	 * 
	 * @return
	 */
	public abstract long getElapsedTime();

	/**
	 * Gets the number of entries contained in this event.
	 * 
	 * @return
	 */
	public abstract int getNrOfThreads();

	/**
	 * Gets the index of the {@link StackTrace}.
	 * 
	 * @return the {@link StackTrace} index
	 */
	public abstract int getStackTraceIndex(int idx);

	/**
	 * Gets the index of the thread where this event belongs to.
	 * 
	 * @return
	 */
	public abstract char getThreadIndex(int idx);

    /**
     * Gets the elapsed (total) CPU time between this event and the previous one.
     * The value uses nanoseconds as unit. The initial value is not defined.
     * <p>
     * Note that this value might be differ from the sampling interval.
     * 
     * @return
     */
    public abstract long getElapsedCpuTime(int idx);

	/**
	 * Returns {@code true} if the specified thread is sleeping at the end of
	 * this event.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean isSleeping(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is
	 * interpreted.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsInterpreter(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is
	 * compiled inlined within its caller.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsInlined(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is
	 * compiled.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsCompiled(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is native
	 * and the next method is interpreted.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsNativeInterpreter(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is native
	 * and the next method is compiled inlined within its caller.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsNativeInlined(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is native
	 * and the next method is compiled.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsNativeCompiled(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is
	 * compiled inlined by first tier compiler.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsInlinedTier1(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is
	 * compiled by first tier compiler.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsCompiledTier1(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is native
	 * and the next method is compiled inlined by first tier compiler.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsNativeInlinedTier1(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is native
	 * and the next method is compiled by first tier compiler.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsNativeCompiledTier1(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is
	 * alternatively compiled (for example on-stack-replacement).
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsOther(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is compiled
	 * using tier 1 compiler (that is by first tier compiler or inlined by first
	 * tier compiler).
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsTier1(int idx);

	/**
	 * Returns {@code true} if the topmost method of the given thread is native.
	 * 
	 * @param idx
	 * @return
	 */
	public abstract boolean topIsNative(int idx);

}
