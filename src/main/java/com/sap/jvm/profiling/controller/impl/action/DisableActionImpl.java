/*
 * Action that disables one existing trace. doIt hands the work to the trace itself, passing it the
 * connection handler and a provider of the shared command factories, and returns whatever response
 * the trace gives back.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.DisableAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.core.Response;

public class DisableActionImpl extends ActionImpl implements DisableAction {
  private final ProfilingTrace trace;

  public DisableActionImpl(ProfilingTrace trace) {
    this.trace = trace;
  }

  @Override
  public ProfilingTrace getTrace() {
    return trace;
  }

  @Override
  public Response doIt(RemoteConnectionHandler handler) {
    return trace.disable(handler, getCommandFactoryProvider());
  }
}
