package com.sap.jvm.debugging.controller.packets;

import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Per-thread values are read by index, and indices start at 0 per the isSystem doc. All accessors
 * given the same index describe the same thread.
 */
public interface ThreadListPacket extends DebuggingPacket {
	public int getThreadCount();

	public long getThreadId(int threadIndex);

	public String getThreadName(int threadIndex);

	public boolean isSuspended(int threadIndex);

	public boolean isStepping(int threadIndex);

	public boolean hasEndedStep(int threadIndex);

	public boolean isDaemon(int threadIndex);

	/**
	 * Returns if the thread is a system thread.
	 * 
	 * @param threadIndex the index of the thread (0..).
	 * @return true, if it is a system thread, otherwise false.
	 */
	public boolean isSystem(int threadIndex);

	public boolean isSelected(int threadIndex);

	public Frame[] getThreadFrames(int threadIndex);

	public ActiveBreakpoint[] getActiveBreakpoints(int threadIndex);

	public ObjectMonitor getContendedMonitor(int threadIndex);

	public ObjectMonitor getWaitingMonitor(int threadIndex);

	public ObjectMonitor[] getOwnedMonitors(int threadIndex);

	public ThreadGroupInfo getThreadGroup(int threadIndex);

	/**
	 * An active, deleted or undefined breakpoint.
	 */
	public interface ActiveBreakpoint {

		/** name if a breakpoint is deleted */
		String DELETED = "deleted breakpoint";

		/**
		 * the method/location name of the breakpoint.
		 * 
		 * @return the method/location name of the breakpoint.
		 */
		public String getName();

		/**
		 * the type of the breakpoint.
		 * 
		 * @return the type of the breakpoint.
		 */
		public BreakpointType getType();

		/**
		 * the text to display.
		 * 
		 * @return the text to display.
		 */
		public String getText();

		public void write(DataOutputStream out) throws IOException;

		public void print(PrintStream stream);
	}

	public interface ObjectMonitor {
		public String getText();
	}

	public interface Frame {
		public String getMethodName();

		public String getMethodNameWithReturnType();

		public boolean isMethodNative();

		public int getLineNr();

		public int getByteCodeIndex();

		public boolean isSelected();

		public String getSourceName();

		public String getSourcePrefix();

		public void write(DataOutputStream out) throws IOException;

		public void print(PrintStream stream);
	}

	/**
	 * Each group links to its parent, so the group hierarchy can be walked upward from a thread.
	 */
	public interface ThreadGroupInfo {
		public long getId();

		public String getName();

		public ThreadGroupInfo getParent();
	}
}
