/*
 * Profiling packet holding one ThreadDump with its time. It can print to a plain PrintStream or a
 * ProfilingPrintStream, with stack traces optionally left out.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.PrintStream;

public interface ThreadDumpsEvent extends ProfilingPacket {

	long getTime();

	ThreadDump getThreadDump();

	void print(PrintStream out, boolean suppressStacktraces);

	void print(ProfilingPrintStream out, boolean suppressStacktraces);

}
