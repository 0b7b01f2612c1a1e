package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;

/**
 * Represents a method of a debugged VM.
 */
public interface MethodHandle {
    /**
     * Get simple name of the method.
     * @return The name.
     */
    public String getName();

    /**
     * Get the Java reference type signature of the method.
     * @return The signature.
     */
    public String getSignature();

    /**
     * Get the flag that indicates whether this is a
     * native method.
     * @return Indicator value.
     */
    public boolean isNative();

    /**
     * Get the handle to the class the method belongs to.
     * @return The handle.
     */
    public ClassHandle getClassHandle();

    /**
     * Get the TrackingStackCreator for this method.
     * @return The TrackingStackCreator, or <code>null</code> if
     * the information is not available.
     */
    public TrackingStackCreator getTrackingStackCreator();

    /**
     * Get a list of all line breakpoints for this method on the
     * specified line number. The line number must be the
     * line number returned by the debugger frontend, i.e.
     * the line number as it would appear in the breakpoint list.
     *
     * In contrast to the usual linetable, instructions may be mapped
     * to entries whose line number is set to zero if no better
     * alternative is available.
     *
     * @param line The line number as returned by the debugger frontend.
     *   (Only valid line numbers are allowed.)
     *
     * @return The list of breakpoint indexes or <code>null</code> if
     * not found.
     */
    public int[] getBcisOnSameLine(int line);

    public long getMethodId();

}
