/*
 * Opens a profiling session from the file named by the first argument and walks its packets,
 * printing the first parameter of method-parameter events on entry to methods named
 * handleDebugEvents and fireDelta and on exit from methods named getSelection. Methods are matched
 * by simple name only, so a method with one of these names in any class qualifies. With doStack
 * set, each printed value is followed by the event's stack trace, written through a
 * DetailedProfilingPrintStream tied to the same session. The stream is flushed after each trace so
 * it stays in order with the plain System.out lines.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.DetailedProfilingPrintStream;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;

import java.io.IOException;

/**
 * Dump debug events and model changes.
 */
public class DebugEventsAndModelChanges {
	
	/**
	 * Dump debug events and model changes.
	 * 
	 * @param args
	 *            command line arguments
	 * @throws IOException on error
	 */
	public static void main(String[] args) throws IOException {
		final ProfilingSession session = ProfilingFactory.createSession(args[0]);
		final ProfilingReader reader = session.getReader();

		DetailedProfilingPrintStream stream = new DetailedProfilingPrintStream(System.out, 4, 1000, session);

		// Gates output for the two entry cases; it starts true, and the check below can only
		// switch it on, when a value contains the marker text it tests for.
		boolean start = true;
		String last = null;
		boolean doStack = true;
		
		ProfilingPacket packet = null;
		while ((packet = reader.nextPacket()) != null) {
			if (packet instanceof MethodParameterEntryEvent) {
				last = null;
				final MethodParameterEntryEvent entry = (MethodParameterEntryEvent) packet;
				final MethodParameters params = entry.getParameters();
				// The first parameter is converted to a string once, for both the marker test and
				// the output.
				if ("handleDebugEvents".equals(params.getMethod().getName())) {
					final String val = params.getParameter(0).toString();
					if (!start && val.contains("SapJvmDebugTarget")) {
						start = true;
					}
					if (start) {
						System.out.println(val);
						if (doStack) {
							// The stack trace index of the event is resolved through the session
							// by the stream's %*S format.
							stream.formatln("%*S", entry.getStackTraceIndex());
							stream.flush();
						}
						last = val;
					}
				} else if ("fireDelta".equals(params.getMethod().getName())) {
					if (start) {
						System.out.println(params.getParameter(0));
						if (doStack) {
							stream.formatln("%*S", entry.getStackTraceIndex());
							stream.flush();
						}
						last = null;
					}
				}
			}
			// Exit events are checked on their own; getSelection output is not gated by start.
			if (packet instanceof MethodParameterExitEvent) {
				final MethodParameterExitEvent event = (MethodParameterExitEvent) packet;
				final MethodParameters params = event.getParameters();
				if ("getSelection".equals(params.getMethod().getName())) {
					System.out.println(params.getParameter(0));
					if (doStack) {
						stream.formatln("%*S", event.getStackTraceIndex());
						stream.flush();
					}
					last = null;
				}
			}
		}
		
	}

}
