/*
 * A thread of the target VM: suspension and status, its stack frames, its monitors, frame popping,
 * and a StackTracker held per thread plus a check for a native top frame.
 */
package com.sap.jvm.jdi;

import com.sap.jvm.tools.jdi.StackTracker;

import java.util.List;

/**
 * A thread of the target VM.
 */
public interface ThreadReference extends ObjectReference
{
    public String name();
    public void suspend();
    public void resume();
    /**
     * Suspensions are counted, so a thread suspended twice needs two resume calls before it runs
     * again.
     */
    public int suspendCount();
    public void stop(ObjectReference objectReference) throws InvalidTypeException;
    public int status();
    public boolean isSuspended();
    public ThreadGroupReference threadGroup();
    /**
     * The frame methods throw IncompatibleThreadStateException when the thread is not suspended;
     * frame(0) is the current frame.
     */
    public int frameCount() throws IncompatibleThreadStateException;
    public List<StackFrame> frames() throws IncompatibleThreadStateException;
    public StackFrame frame(int index) throws IncompatibleThreadStateException;
    public List<StackFrame> frames(int start, int length) throws IncompatibleThreadStateException;
    public List<ObjectReference> ownedMonitors() throws IncompatibleThreadStateException;
    public ObjectReference currentContendedMonitor() throws IncompatibleThreadStateException;
    /**
     * Removes the given frame and every frame above it.
     */
    public void popFrames(StackFrame stackFrame) throws IncompatibleThreadStateException;

    /** Sets the tracker that follows the thread's operand stack while it steps. */
    public void setStackTracker(StackTracker tracker);
    /** @return the tracker set by {@link #setStackTracker(StackTracker)}, or null */
    public StackTracker getStackTracker();
    /** @return whether the topmost frame of this suspended thread is a native method */
    public boolean hasTopNativeFrame();
}
