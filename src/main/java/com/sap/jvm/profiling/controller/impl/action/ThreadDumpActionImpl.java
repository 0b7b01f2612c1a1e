/*
 * Turns a thread-dump configuration into an action that enables thread dumps. The constructor
 * keeps the configuration and builds the enabling command from it. doIt sends that command through
 * the handler. create wraps the same configuration in a trace spec, so the trace built for a
 * session describes the settings that were sent.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.ThreadDumpAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.impl.trace.ThreadDumpTraceImpl;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

public class ThreadDumpActionImpl extends ActionImpl implements ThreadDumpAction {

    private Command command;
    private ThreadDumpConfiguration config;

    public ThreadDumpActionImpl(String path, ThreadDumpConfiguration config) {
	// Kept so that create can build the trace spec from the same object the command was built
	// from.
	this.config = config;
	command = THREAD_CMD_FACTORY.createEnableThreadDumpsCommand(config);
    }

    @Override
    public String getTraceName() {
	return "Thread Dump Trace";
    }

    @Override
    public ProfilingTrace create(ProfilingSession session) {
	// A new spec object is built on every call, but each one wraps the configuration stored by the
	// constructor.
	return new ThreadDumpTraceImpl(getTraceName(), new ThreadDumpTraceSpec(config), session);
    }

    @Override
    public Response doIt(RemoteConnectionHandler handler) {
	return handler.sendCommand(command, true);
    }
}
