package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * 
 * Time distribution for wall-clock or CPU time values
 * 
 *
 */
public interface TimeDist extends Value<TimeDist> {

    /**
     * Gets the time spent in interpreter
     * @return the time spent in interpreter
     */
    public long getInterpreterTime();

    /**
     * Gets the time spent in native interpreter
     * @return the time spent in native interpreter
     */
    public long getNativeInterpreterTime();
    
    /**
     * Gets the inlined time
     * @return the inlined time
     */
    public long getInlinedTime();
    
    /**
     * Gets the native inlined time
     * @return the native inlined time
     */
    public long getNativeInlinedTime();
    
    /**
     * Gets the compiled time
     * @return the compiled time
     */
    public long getCompiledTime();
    
    /**
     * Gets the native compiled time
     * @return the native compiled time
     */
    public long getNativeCompiledTime();

	/**
	 * Gets the inlined tier1 time
	 * @return the inlined tier1 time
	 */
	public long getInlinedTier1Time();

	/**
	 * Gets the native inlined tier1 time
	 * @return the native inlined tier1 time
	 */
	public long getNativeInlinedTier1Time();

	/**
	 * Gets the compiled tier1 time
	 * @return the compiled tier1 time
	 */
	public long getCompiledTier1Time();

	/**
	 * Gets the native compiled tier1 time
	 * @return the native compiled tier1 time
	 */
	public long getNativeCompiledTier1Time();
    
    /**
     * Gets the other time
     * @return the other time
     */
    public long getOtherTime();

    /**
     * Gets the total time
     * @return the total time
     */
    public long getTotalTime();
    
    /**
     * Returns sum of this and other time distribution
     * @param toAdd other time distribution
     * @return sum of time distributions
     */
    public TimeDist getSum(TimeDist toAdd);
    
    /**
     * Writes the time distribution to given resource writer
     * @param writer to write to
     * @throws IOException in case of i/o error
     */
    public void write(ResourceWriter writer) throws IOException;
}
