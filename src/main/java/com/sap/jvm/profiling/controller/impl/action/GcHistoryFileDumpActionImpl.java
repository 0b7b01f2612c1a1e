/*
 * Action that sends a GC history file dump command and describes it as a trace. The command is
 * built once in the constructor from the given name, and every doIt sends it and waits. create
 * returns a trace that records only the fixed trace name and the session, not the name given to
 * the constructor.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.GcHistoryFileDumpAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.impl.trace.GcHistoryFileDumpTraceImpl;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;

public class GcHistoryFileDumpActionImpl extends ActionImpl implements GcHistoryFileDumpAction {

  private Command command;

  public GcHistoryFileDumpActionImpl(String name) {
    command = GC_HISTORY_CMD_FACTORY.createGcHistoryFileDumpCommand(name);
  }

  @Override
  public String getTraceName() {
    return "GC History File Dump";
  }

  @Override
  public ProfilingTrace create(ProfilingSession session) {
    return new GcHistoryFileDumpTraceImpl(getTraceName(), session);
  }

  @Override
  public Response doIt(RemoteConnectionHandler handler) {
    return handler.sendCommand(command, true);
  }
}
