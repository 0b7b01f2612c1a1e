/*
 * Wraps an hprof heap-dump request as an action. The constructor builds the memory command once
 * from the path, the OQL and object-start flags and the force-GC flag. doIt sends that command
 * through the remote connection handler and returns the response. create builds the matching trace
 * object for a session, which receives only the trace name and the force-GC flag.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.HprofDumpAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.impl.trace.HprofDumpTraceImpl;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;

public class HeapDumpActionImpl extends ActionImpl implements HprofDumpAction {

    /**
     * Built once in the constructor and reused on every doIt call, so repeated runs send identical
     * dump settings.
     */
    private final Command command;
    private final boolean forceGc;

    public HeapDumpActionImpl(String path, boolean dumpOQL, boolean objectStart,
			      boolean forceGc) {
	command = MEM_CMD_FACTORY.createHprofDumpCommand(path, dumpOQL,
							 objectStart, forceGc);
	this.forceGc = forceGc;
    }

    @Override
    public String getTraceName() {
	return "Hprof Heap Dump";
    }

    @Override
    public ProfilingTrace create(ProfilingSession session) {
	return new HprofDumpTraceImpl(getTraceName(), null, forceGc, session);
    }

    @Override
    public Response doIt(RemoteConnectionHandler handler) {
	return handler.sendCommand(command, true);
    }
}
