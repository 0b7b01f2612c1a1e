package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.breakpoints.Breakpoint;

/**
 * Represents a thread of a debugged VM.
 */
public interface ThreadHandle extends ObjectHandle {
    // Status methods.
    //

    /**
     * Get the flag that indicates whether this thread is suspended.
     * @return Indicator value.
     */
    public boolean isSuspended();

    /**
     * Get the flag that indicates whether this thread was stepping.
     * @return Indicator value.
     */
    public boolean isStepping();

    /**
     * Get the flag that indicates whether this thread has ended stepping.
     * @return Indicator value.
     */
    public boolean hasEndedStep();

    /**
     * Get the flag that indicates whether the thread can access its stack.
     * @return Indicator value.
     */
    public boolean canAccessStack();

    /**
     * Get the flag that indicates whether this is a daemon thread.
     * @return Indicator value.
     */
    public boolean isDaemon();

    /**
     * Get the flag that indicates whether this is a system thread.
     * @return Indicator value.
     */
    public boolean isSystem();


    // Stack information methods.
    //

    /**
     * Get the name of the thread.
     * @return The name.
     */
    public String getName();

    /**
     * Get the frames of the thread.
     * @return The frame handles or an empty array of no stack frames
     * are available.
     */
    public FrameHandle[] getFrames();

    /**
     * Get an array with the breakpoints at the current location.
     * @return The breakpoints.
     */
    public Breakpoint[] getBreakpointsHit();


    // Stepping information methods.
    //

    /**
     * Suspend the thread.
     */
    public void suspend();

    /**
     * Resume the thread.
     */
    public void resume();

    /**
     * Step over specifically marked functions.
     */
    public void stepMin();

    /**
     * Step into the next method call.
     */
    public void stepInto();

    /**
     * Step over the next instruction.
     */
    public void stepOver();

    /**
     * Step out of current function.
     */
    public void stepOut();

    /**
     * Refresh the thread details. 
     */
    public void refresh();

    /**
     * Get the contended monitor of the thread.
     * @return The monitor or <code>null</code> if no lock is held.
     */
    public ObjectHandle getContendedMonitor();

    /**
     * Get the monitor being waited on.
     * @return The monitor or <code>null</code> if running or sleeping.
     */
    public ObjectHandle getWaitingMonitor();

    /**
     * Get the monitors owned by the thread.
     * @return The monitors or an empty array if no locks are held.
     */
    public ObjectHandle[] getOwnedMonitors();

    /**
     * Get the thread group.
     * @return The thread group or <code>null</code> if no thread group is available.
     */
    public ThreadGroupHandle getThreadGroup();

    /**
     * Check whether this thread object equals the given one.
     * @param thread The other thread.
     * @return The result of the equality check.
     */
    public boolean equalsThread(ThreadHandle thread);

}
