package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.method.parameters.MethodParameters;

/**
 * Event reported when exiting a method with traced method parameters on the
 * given thread.
 * 
 */
public interface MethodParameterExitEvent extends ProfilingPacket {
	/**
	 * Get the privileged thread index.
	 * 
	 * @return
	 */
	public abstract char getThreadIndex();

	/**
	 * Get the given method parameters of the method invocation.
	 * 
	 * @return
	 */
	public abstract MethodParameters getParameters();

	/**
	 * Get the {@link MethodParameterEntryEvent} which matches this event.
	 * 
	 * @return
	 */
	public abstract MethodParameterEntryEvent getEntryEvent();

	/**
	 * Get the id, which will be used by the listener to match the two instances
	 * if {@link MethodParameterEntryEvent} and {@link MethodParameterExitEvent}.
	 * 
	 * @return
	 */
	public abstract long getId();

	/**
	 * Get the system time at which the method was exited.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getTimeStamp();

	/**
	 * Get the user CPU time at which the method was exited.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getCpuUserTime();

	/**
	 * Get the system CPU time at which the method was exited.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getCpuSystemTime();

	/**
	 * Get the (total) CPU time at which the method was exited.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getCpuTime();
	
	/**
	 * Get the elapsed system time since the method was entered.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getElapsedTime();
	
	/**
	 * Get the elapsed user CPU time since the method was entered.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getElapsedCpuUserTime();

	/**
	 * Get the elapsed system CPU time since the method was entered.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getElapsedCpuSystemTime();

	/**
	 * Get the elapsed (total) CPU time since the method was entered.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getElapsedCpuTime();

	/**
	 * Gets the index of the {@link StackTrace} when the method was exited.
	 * 
	 * @return the {@link StackTrace} index
	 */
	public abstract int getStackTraceIndex();

	/**
	 * True if, at the profiling point, the method was executed with the
	 * interpreter(s).
	 * 
	 * @return
	 */
	public abstract boolean isInterpreted();

	/**
	 * True if, at the profiling point, the method was executed as a compiled
	 * version.
	 * 
	 * @return
	 */
	public abstract boolean isCompiled();
}
