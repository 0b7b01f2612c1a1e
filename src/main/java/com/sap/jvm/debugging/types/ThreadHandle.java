package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.breakpoints.Breakpoint;

/**
 * Object handle for a thread. It can suspend, resume and step the thread, and reads its frames,
 * monitors and the breakpoints it has hit. Use equalsThread to test whether two handles denote one
 * thread.
 */
public interface ThreadHandle extends ObjectHandle {

	boolean isSuspended();

	/**
	 * @return true when a stepping event is pending
	 */
	boolean isStepping();

	void setStepping(boolean stepping);

	boolean hasEndedStep();

	/**
	 * @return true if the stack of this thread can be accessed
	 */
	boolean canAccessStack();

	boolean isDaemon();

	boolean isSystem();

	String getName();

	/**
	 * @return frames of this thread
	 */
	FrameHandle[] getFrames();

	Breakpoint[] getBreakpointsHit();

	void suspend();

	void resume();

	void stepMinInto();

	void stepInto();

	void stepMinOver();

	void stepOver();

	void stepOut();

	/**
	 * Re-reads the current thread state.
	 */
	void refresh();

	ObjectHandle getContendedMonitor();

	ObjectHandle getWaitingMonitor();

	ObjectHandle[] getOwnedMonitors();

	ThreadGroupHandle getThreadGroup();

	/**
	 * @param otherThreadHandle
	 * @return true if both thread handles denote the same thread
	 */
	boolean equalsThread(ThreadHandle otherThreadHandle);
}
