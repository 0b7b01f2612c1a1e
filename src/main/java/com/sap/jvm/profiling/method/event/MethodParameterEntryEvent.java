package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.method.parameters.MethodParameters;

/**
 * Event reported when entering a method with traced method parameters on a
 * certain thread.
 * 
 */
public interface MethodParameterEntryEvent extends ProfilingPacket {

	/**
	 * Get the privileged thread index.
	 * 
	 * @return
	 */
	public abstract char getThreadIndex();

	/**
	 * Get the given method parameters of the invocation.
	 * 
	 * @return
	 */
	public abstract MethodParameters getParameters();

	/**
	 * Get the id, which will be used by the listener to match the two instances
	 * if {@link MethodParameterEntryEvent} and {@link MethodParameterExitEvent}.
	 * 
	 * @return
	 */
	public abstract long getId();
	
	/**
	 * Get the system time at which the method was invoked.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getTimeStamp();

	/**
	 * Get the user CPU time at which the method was invoked.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getCpuUserTime();

	/**
	 * Get the system CPU time at which the method was invoked.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getCpuSystemTime();

	/**
	 * Get the (total) CPU time at which the method was invoked.
	 * The value uses nanoseconds as unit. The initial value is not defined.
	 * 
	 * @return
	 */
	public abstract long getCpuTime();

	/**
	 * Gets the index of the {@link StackTrace} when method was invoked.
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
	 * True if, at the profiling point, the method was executed with the
	 * interpreter while running within a native method call in the virtual
	 * machine.
	 * 
	 * @return
	 */
	public abstract boolean isInterpretedNative();

	/**
	 * True if, at the profiling point, the method was executed as a compiled
	 * version.
	 * 
	 * @return
	 */
	public abstract boolean isCompiled();

	/**
	 * True if, at the profiling point, the method was executed as a compiled
	 * version while running within a native method call in the virtual machine.
	 * 
	 * @return
	 */
	public abstract boolean isCompiledNative();

	/**
	 * True if, at the profiling point, the method was inlined within its caller.
	 * 
	 * @return
	 */
	public abstract boolean isInlined();

	/**
	 * True if, at the profiling point, the method was inlined within its caller
	 * while running within a native method call in the virtual machine.
	 * 
	 * @return
	 */
	public abstract boolean isInlinedNative();

	/**
	 * True if, at the profiling point, the method was executed with a compiled
	 * version compiled by a first tier compiler.
	 * 
	 * @return
	 */
	public abstract boolean isCompiledTier1();

	/**
	 * True if, at the profiling point, the method was executed with a compiled
	 * version compiled by a first tier compiler while running within a native
	 * method call in the virtual machine.
	 * 
	 * @return
	 */
	public abstract boolean isCompiledNativeTier1();
	
	/**
	 * True if, at the profiling point, the method was inlined by a first tier
	 * compiler.
	 * 
	 * @return
	 */
	public abstract boolean isInlinedTier1();

	/**
	 * True if, at the profiling point, the method was inlined by a first tier
	 * compiler while running within a native method call in the virtual machine.
	 * 
	 * @return
	 */
	public abstract boolean isInlinedNativeTier1();

	/**
	 * True if, at the profiling point, the method was executed with an
	 * alternative compilation mode like OSR methods (on-stack-replacement).
	 * 
	 * @return
	 */
	public abstract boolean isOther();
}
