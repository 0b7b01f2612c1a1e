/*
 * Contract for one debugging session over a connection that begins with either the plain JDWP
 * handshake or the SAP JVM backend handshake. Callers put outgoing packets into the write queue
 * and work into the task queue, and the controller sends or runs them; isInTaskExecution reports
 * whether such a task is running. The session exposes list and tree models for threads, locals,
 * expressions, hover expressions and breakpoints. It is started, stopped or shut down through its
 * lifecycle methods, and isFinished tells whether shutdown is complete.
 */
package com.sap.jvm.debugging.controller;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.BreakpointListModel;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.presentation.ThreadListModel;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * A DebuggingController controls one JVM debugging session.
 */
public interface DebuggingController {

	/** Handshake of a plain JDWP connection, in ASCII. */
	public static final byte[] JDWP_HANDSHAKE = "JDWP-Handshake".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

	/** Handshake of the SAP JVM debugging backend, in ASCII; as long as JDWP_HANDSHAKE. */
	public static final byte[] SAPJVM_BACKEND = "SAPJVM-Backend".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

	/**
	 * The backend and the frontend each carry a major and a minor version, both currently 0.1.
	 */
	public static final int MAJOR_BACKEND_VERSION = 0;
	public static final int MINOR_BACKEND_VERSION = 1;

	public static final int MAJOR_FRONTEND_VERSION = 0;
	public static final int MINOR_FRONTEND_VERSION = 1;

	/**
	 * Returns the write queue of this controller. Packets put into this queue
	 * are sent by the controller.
	 */
	public BlockingQueue<DebuggingPacket> getWriteQueue();

	/**
	 * Returns the task queue of this controller. Tasks put into this queue
	 * are executed by this controller.
	 */
	public BlockingQueue<Runnable> getTaskQueue();

	/**
	 * Stops this controller.
	 */
	/**
	 * Starts reading and writing packets.
	 */
	public void start();

	/**
	 * Counterpart of start; an IOException raised while ending the session propagates to the
	 * caller.
	 */
	public void stop() throws IOException;

	/**
	 * Makes sure that the journal information is complete.
	 */
	public void finishJournal();

	public ThreadListModel getThreads();

	public LocalVariableTreeModel getLocals();

	public ExpressionVariableTreeModel getExpressions();

	/**
	 * Returns a model of the same type as getExpressions but apart from it, so hover evaluations
	 * have their own model.
	 */
	public ExpressionVariableTreeModel getHoverExpressions();

	public BreakpointListModel getBreakpoints();

	/**
	 * Returns whether a task is currently being executed.
	 */
	public boolean isInTaskExecution();

	/**
	 * Returns the major version of the front end.
	 */
	public int getMajorFrontendVersion();

	/**
	 * Returns the minor version of the front end.
	 */
	public int getMinorFrontendVersion();

	/**
	 * Shuts down the controller.
	 * @param isError a flag indicating that the shutdown request is in consequence of an error
	 */
	public void shutdownOnError(boolean isError);

	/**
	 * Reflects the state of this controller, whether it is completely shutdown or not.
	 */
	public boolean isFinished();
}
