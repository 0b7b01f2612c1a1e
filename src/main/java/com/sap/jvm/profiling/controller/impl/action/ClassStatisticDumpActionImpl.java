/*
 * Action that sends a class statistic dump command and describes it as a trace. The command is
 * built once in the constructor from the name and the forceGc flag, so every doIt sends that same
 * command and waits for the reply. create makes the matching trace, which carries forceGc and the
 * fixed trace name but not the given name.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.ClassStatisticDumpAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.impl.trace.DumpClassStatisticTraceImpl;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;

public class ClassStatisticDumpActionImpl extends ActionImpl implements ClassStatisticDumpAction {

  private final Command command;
  private final boolean forceGc;

  public ClassStatisticDumpActionImpl(String name, boolean forceGc) {
    command = MEM_CMD_FACTORY.createDumpClassStatisticCommand(name, forceGc);
    this.forceGc = forceGc;
  }

  @Override
  public String getTraceName() {
    return "Dump Class Statisitc";
  }

  @Override
  public ProfilingTrace create(ProfilingSession session) {
    return new DumpClassStatisticTraceImpl(getTraceName(), forceGc, session);
  }

  @Override
  public Response doIt(RemoteConnectionHandler handler) {
    return handler.sendCommand(command, true);
  }
}
